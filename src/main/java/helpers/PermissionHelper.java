package helpers;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Requests runtime permissions and hands the outcome to one callback. The activity must forward
 * onRequestPermissionsResult here.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onResult(boolean granted, int requestCode, ArrayList<String> grantedPermissions, ArrayList<String> deniedPermissions);
    }

    private static final int REQUEST_CODE = 100;
    private static PermissionCallback pendingCallback;

    /**
     * Calls back at once when everything is already granted, otherwise asks the system.
     */
    public static void request(Activity activity, String[] permissions, PermissionCallback callback) {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            callback.onResult(true, REQUEST_CODE, new ArrayList<>(Arrays.asList(permissions)), new ArrayList<>());
            return;
        }
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * An empty result means the request was interrupted, which counts as not granted.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        callback.onResult(grantResults.length > 0 && denied.isEmpty(), requestCode, granted, denied);
    }
}
