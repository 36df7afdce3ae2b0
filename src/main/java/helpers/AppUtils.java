package helpers;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewGroup;

import com.dorrabex.stepbysteppolicesuit.utils.DrawNotification;

import java.io.File;

/**
 * Shared screen measurements, persisted flags and the daily reminder alarm. The static members
 * work once an instance has been made with a Context.
 */
public class AppUtils {

    private static final String PREFS = "app_prefs";

    /**
     * Folder the downloaded content zip is unpacked into.
     */
    public static File storageDir;

    /**
     * When true, PaintView caps zoom at about 6x instead of about 11x.
     */
    public static boolean limitZoom = true;

    private static SharedPreferences prefs;

    public AppUtils(Context context) {
        Context appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        storageDir = new File(appContext.getFilesDir(), "content");
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Height of the header bar below the status bar: 56dp.
     */
    public static int getHeaderHeight(Context context) {
        return dpToPx(56);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Makes the dialog as wide as the screen, with the height of its content.
     */
    public static void applyDialogStyle(Dialog dialog) {
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Maps progress in 0..max linearly onto low..high, e.g. 50 of 100 onto 2..12 gives 7.
     */
    public static float mapRange(int max, int progress, int low, int high) {
        return low + (high - low) * (progress / (float) max);
    }

    public static boolean isDownloaded() {
        return prefs.getBoolean("downloaded", false);
    }

    public static void setDownloaded(boolean downloaded) {
        prefs.edit().putBoolean("downloaded", downloaded).apply();
    }

    public static boolean isTutorialShown() {
        return prefs.getBoolean("tutorial_shown", false);
    }

    public static void setTutorialShown(boolean shown) {
        prefs.edit().putBoolean("tutorial_shown", shown).apply();
    }

    public static boolean isTourShown() {
        return prefs.getBoolean("tour_shown", false);
    }

    public static void setTourShown(boolean shown) {
        prefs.edit().putBoolean("tour_shown", shown).apply();
    }

    public static boolean isOptedOut() {
        return prefs.getBoolean("opted_out", false);
    }

    public static void setOptedOut(Context context, boolean optedOut) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean("opted_out", optedOut).apply();
    }

    /**
     * Stores the opt-out flag and schedules DrawNotification once a day. The first alarm is due at
     * once, so with the flag set that one is swallowed and the first reminder comes a day later.
     */
    public static void setup(Context context, boolean optOut) {
        setOptedOut(context, optOut);
        Intent intent = new Intent(context, DrawNotification.class);
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must declare its mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
