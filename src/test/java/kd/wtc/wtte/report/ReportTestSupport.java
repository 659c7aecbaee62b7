package kd.wtc.wtte.report;

import java.math.BigDecimal;

import kd.bos.db.DB;
import kd.bos.report.ReportView;

/** Loads the shared test data once and opens a report form with filter values, as the start does. */
public final class ReportTestSupport {

    private static boolean loaded;

    private ReportTestSupport() {
    }

    /** Opens the form after loading the data, then sets each "field=value" in order. */
    public static synchronized ReportView open(String formId, String... values) {
        if (!loaded) {
            DB.runScript("data.sql");
            loaded = true;
        }
        ReportView view = ReportView.open(formId);
        for (String value : values) {
            view.setValue(value.substring(0, value.indexOf('=')), value.substring(value.indexOf('=') + 1));
        }
        return view;
    }

    /** A cell as text, decimals without trailing zeros. */
    public static String text(Object value) {
        return value instanceof BigDecimal d ? d.stripTrailingZeros().toPlainString() : String.valueOf(value);
    }
}
