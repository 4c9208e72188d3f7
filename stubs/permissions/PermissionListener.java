// Stand-in for the permission helper library's callback (not identified): told how a permission request ended.
package permissions;

public interface PermissionListener {

    void onGranted();

    void onDenied();

    void onNeverAskAgain();
}
