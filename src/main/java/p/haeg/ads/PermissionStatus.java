/*
 * Outcome of a permission check: which required permission is missing, or that none is.
 */
package p.haeg.ads;

public enum PermissionStatus {
    MISSING_INTERNET_PERMISSION,
    MISSING_EXTERNAL_STORAGE_PERMISSION,
    HAVE_ALL_PERMISSIONS
}
