// Stands in for the host platform: a forward-only set of rows with the operations the reports use.
package kd.bos.algo;

/**
 * A cursor over rows. Every operation works on the rows not read yet, leaves this cursor where it
 * is and returns a new DataSet (join and groupBy return a builder whose finish() does).
 */
public interface DataSet extends AutoCloseable {

    boolean hasNext();

    Row next();

    RowMeta getRowMeta();

    @Override
    void close();

    DataSet copy();

    boolean isEmpty();

    DataSet distinct();

    /** Terms {@code field [asc|desc]}, blank terms skipped; null sorts first. */
    DataSet orderBy(String[] terms);

    /** Items {@code field}, {@code 'text' alias} or {@code to_char(field,'javaDatePattern') alias}. */
    DataSet select(String fields);

    /** Appends a column holding a {@code 'text'} constant or a copy of a field. */
    DataSet addField(String expression, String alias);

    JoinDataSet join(DataSet other);

    JoinDataSet join(DataSet other, JoinType type);

    GroupbyDataSet groupBy(String[] keys);

    /** Rows of this, then rows of other mapped by field name onto this row meta. */
    DataSet union(DataSet other);
}
