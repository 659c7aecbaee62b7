/*
 * Runs a data script, opens the report form named first and replays each later argument on that
 * view in order, so each step sees the state the earlier ones left.
 */
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.report.ReportView;

/** Does the host's part: loads a data script, opens a report form and applies the actions in order. */
public class ReportExample {

    public static void main(String[] args) {
        // Fewer than two arguments print the usage text and exit with status 2.
        if (args.length < 2) {
            System.err.println("usage: ReportExample formId data.sql [field=value | query | f7:field | click:row:field"
                + " | rowclick:row | op:operateKey | closed:actionId:ids]...");
            System.exit(2);
        }
        DB.runScript(args[1]);
        ReportView view = ReportView.open(args[0]);
        for (int i = 2; i < args.length; i++) {
            String arg = args[i];
            // The limit of 3 keeps any later colons in the last part, e.g. "click:0:a:b" is row 0
            // with field "a:b".
            String[] part = arg.split(":", 3);
            if (arg.equals("query")) {
                view.query();
            } else if (part[0].equals("f7") && part.length == 2) {
                view.f7(part[1]);
            } else if (part[0].equals("click") && part.length == 3) {
                view.click(Integer.parseInt(part[1]), part[2]);
            } else if (part[0].equals("rowclick") && part.length == 2) {
                view.rowClick(Integer.parseInt(part[1]));
            } else if (part[0].equals("op") && part.length == 2) {
                view.operate(part[1]);
            } else if (part[0].equals("closed") && part.length >= 2) {
                List<Long> ids = new ArrayList<>();
                // "closed:act" alone yields an empty list, and "closed:act:1, ,2" yields 1 and 2
                // because blank entries are skipped and spaces trimmed.
                for (String id : (part.length == 3 ? part[2] : "").split(",")) {
                    if (!id.isBlank()) {
                        ids.add(Long.valueOf(id.trim()));
                    }
                }
                view.closed(part[1], ids);
            } else if (arg.indexOf('=') > 0) {
                view.setValue(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else {
                throw new IllegalArgumentException("unknown argument: " + arg);
            }
        }
    }
}
