/* Stand-in for PermissionsDispatcher's permissions.dispatcher.RuntimePermissions, written from this app's calls. */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class whose permission checks go through its *PermissionsDispatcher class. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
