/* Stand-in for PermissionsDispatcher's permissions.dispatcher.GrantableRequest, written from this app's calls. */
package permissions.dispatcher;

/** A pending request that also runs the guarded call (with its arguments) once granted. */
public interface GrantableRequest extends PermissionRequest {

    void grant();
}
