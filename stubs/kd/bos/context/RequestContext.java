// Stands in for the host platform: the current request's user and org, from system properties.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext INSTANCE = new RequestContext();

    public static RequestContext get() {
        return INSTANCE;
    }

    /** {@code kd.user.id}, default 1. */
    public long getCurrUserId() {
        return Long.getLong("kd.user.id", 1L);
    }

    /** {@code kd.org.id}, default 0 (none). */
    public long getOrgId() {
        return Long.getLong("kd.org.id", 0L);
    }
}
