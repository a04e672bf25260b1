// Stands in for the permission_handler plug-in's service manager (only held by the method-call handler).
package permissionhandler;

/**
 * Empty here; the plug-in's service manager answers service-status checks.
 */
public final class ServiceHelper {
}
