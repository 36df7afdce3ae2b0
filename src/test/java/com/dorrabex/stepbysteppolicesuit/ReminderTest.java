/*
 * Checks under Robolectric that opening MainPage schedules one daily repeating broadcast alarm
 * aimed at DrawNotification. It also checks that the first firing after opening posts nothing,
 * while the second posts notification 101, whose tap starts MainPage, and that AppUtils flags are
 * still read back after a new AppUtils is built. The fields hold shadows of the application's
 * alarm and notification managers, and fireReminder drives the next scheduled alarm through them.
 */
package com.dorrabex.stepbysteppolicesuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorrabex.stepbysteppolicesuit.utils.DrawNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import helpers.AppUtils;

/** The daily drawing reminder and AppUtils' persisted flags. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * JUnit makes a new instance for each test, so each test reads the managers of the application
     * Robolectric set up for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Fires the scheduled alarm as the system would and lets the broadcast arrive. */
    private void fireReminder() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The broadcast is handled on the main looper, so without idling no notification would be
        // posted yet when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingMainPageSchedulesDailyReminder() {
        Robolectric.buildActivity(MainPage.class).setup();
        // Exactly one alarm must exist, repeating every INTERVAL_DAY, and its PendingIntent must
        // be a broadcast whose saved intent names DrawNotification.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DrawNotification.class.getName(), fired.getComponent().getClassName());
    }

    @Test
    public void reminderAfterOpeningIsSkippedOnceThenOpensMainPage() throws Exception {
        Robolectric.buildActivity(MainPage.class).setup();
        fireReminder();
        // Right after MainPage opens, the first firing is expected to post nothing; only the
        // second posts notification 101.
        assertTrue(notifications.getAllNotifications().isEmpty());
        fireReminder();
        Notification n = notifications.getNotification(101);
        assertEquals("default", n.getChannelId());
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Draw step by step and coloring police using this amazing app", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent records the started activity on the application shadow, which
        // is where the next line reads it.
        n.contentIntent.send();
        assertEquals(MainPage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flagsHoldAfterRestart() {
        new AppUtils(app);
        AppUtils.setDownloaded(true);
        AppUtils.setTutorialShown(true);
        AppUtils.setTourShown(true);
        AppUtils.setOptedOut(app, true);
        // The getters are static, so the assertion checks the values this second construction
        // loads.
        new AppUtils(app); // as the next start does
        assertTrue(AppUtils.isDownloaded() && AppUtils.isTutorialShown() && AppUtils.isTourShown() && AppUtils.isOptedOut());
    }
}
