// Stand-in for the shrunk permission helper's callback (f.l.a.b_2): told how a permission request ended.
package permissions;

public interface PermissionListener {

    void onGranted();

    void onDenied();

    void onNeverAskAgain();
}
