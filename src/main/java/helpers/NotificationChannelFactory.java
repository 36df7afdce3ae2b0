package helpers;

import android.app.NotificationChannel;

import androidx.annotation.RequiresApi;

public class NotificationChannelFactory {

    @RequiresApi(26)
    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
