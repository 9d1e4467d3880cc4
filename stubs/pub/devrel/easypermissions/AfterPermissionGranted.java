/* Stand-in for EasyPermissions' pub.devrel.easypermissions.AfterPermissionGranted, written from this app's calls. */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a no-argument method that {@link EasyPermissions#onRequestPermissionsResult} runs once every
 * permission of the request with this code was granted.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AfterPermissionGranted {
    int value();
}
