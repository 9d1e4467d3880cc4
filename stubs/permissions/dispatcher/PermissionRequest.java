/* Stand-in for PermissionsDispatcher's permissions.dispatcher.PermissionRequest, written from this app's calls. */
package permissions.dispatcher;

/** A pending permission request, handed to the rationale method. */
public interface PermissionRequest {

    /** Goes on and asks the system for the permissions. */
    void proceed();

    /** Gives up, as if the permissions were denied. */
    void cancel();
}
