package helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dorrabex.stepbysteppolicesuit.MainPage;

/**
 * The "rate this app" dialog. From the menu it always shows; on Back it shows only until the user
 * has rated, and then also offers to exit.
 */
public class RateHelper {

    private SharedPreferences prefs;

    public RateHelper with(Context context) {
        prefs = context.getSharedPreferences("rate_prefs", Context.MODE_PRIVATE);
        return this;
    }

    /**
     * Returns whether the dialog was shown. With exit true and the app already rated it is not
     * shown, and the caller exits by itself.
     */
    public boolean showDialog(Activity activity, boolean exit) {
        if (exit && prefs.getBoolean("rated", false)) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please rate it")
                .setPositiveButton("Rate", (dialog, which) -> rate(activity));
        if (exit) {
            builder.setNegativeButton("Exit", (dialog, which) -> {
                MainPage.exiting = true;
                activity.finishAffinity();
            });
            builder.setNeutralButton("Later", null);
        } else {
            builder.setNegativeButton("Later", null);
        }
        builder.show();
        return true;
    }

    /**
     * Opens the store page of this package, in the web browser when no store app is installed.
     */
    private void rate(Activity activity) {
        prefs.edit().putBoolean("rated", true).apply();
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
