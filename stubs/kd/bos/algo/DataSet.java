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

    /** Drops the remaining rows; throws nothing. */
    @Override
    void close();

    /** The remaining rows with a cursor of their own. */
    DataSet copy();

    /** True when no row remains; does not move the cursor. */
    boolean isEmpty();

    /** Rows with equal values in every column collapse to the first. */
    DataSet distinct();

    /** Terms {@code field [asc|desc]}, blank terms skipped; stable; null sorts below any value. */
    DataSet orderBy(String[] terms);

    /**
     * Comma-separated items: {@code field}, {@code field alias}, {@code field as alias},
     * {@code 'text' alias}, {@code to_char(field,'javaDatePattern') alias}.
     */
    DataSet select(String fields);

    /** Appends a column holding a {@code 'text'} constant or a copy of an existing field. */
    DataSet addField(String expression, String alias);

    JoinDataSet join(DataSet other);

    JoinDataSet join(DataSet other, JoinType type);

    GroupbyDataSet groupBy(String[] keys);

    /** Rows of this, then rows of other mapped by field name onto this row meta. */
    DataSet union(DataSet other);
}
