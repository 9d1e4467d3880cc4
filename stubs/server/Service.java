/* Stand-in for the app's backend (stand-in server): base of the per-service handlers. */
package server;

/**
 * One Retrofit service prefix of the app (userService, socialService, ...). handle answers the
 * operation named by the request's method with the envelope text, or throws Reply.Fail.
 */
public abstract class Service {
    protected final Store store;
    protected final Views views;

    protected Service(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    public abstract String handle(String method, Req r);

    protected Reply.Fail unknown(String method) {
        return Reply.fail("未知的操作: " + method);
    }
}
