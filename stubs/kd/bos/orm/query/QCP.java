// Stands in for the host platform: names of filter operators.
package kd.bos.orm.query;

public final class QCP {

    public static final String in = "in";
}
