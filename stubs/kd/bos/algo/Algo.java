// Stands in for the host platform: the factory of in-memory DataSets.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Algo {

    /** {@code expr alias} or {@code expr as alias}. */
    private static final Pattern ALIAS = Pattern.compile("(?is)(.*?\\S)\\s+(?:as\\s+)?([A-Za-z_][\\w.]*)");

    /** The key only names the caller. */
    public static Algo create(String key) {
        return new Algo();
    }

    public DataSet createDataSet(Collection<Object[]> rows, RowMeta rowMeta) {
        return new MemDataSet(rowMeta, new ArrayList<>(rows));
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }

    /**
     * Stub-only: the items of a select list, split at commas outside quotes and brackets, as
     * {expression, name}; the name is the alias if there is one, else the item itself.
     */
    public static List<String[]> selectItems(String select) {
        List<String[]> items = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i <= select.length(); i++) {
            char c = i < select.length() ? select.charAt(i) : ',';
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && (c == '(' || c == ')')) {
                depth += c == '(' ? 1 : -1;
            } else if (!quoted && depth == 0 && c == ',') {
                String item = select.substring(start, i).trim();
                if (!item.isEmpty()) {
                    Matcher m = ALIAS.matcher(item);
                    items.add(m.matches() ? new String[] {m.group(1), m.group(2)} : new String[] {item, item});
                }
                start = i + 1;
            }
        }
        return items;
    }
}
