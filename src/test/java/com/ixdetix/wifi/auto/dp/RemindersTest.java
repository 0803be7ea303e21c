/*
 * Robolectric tests for the daily reminders. Opening StartActivity must enable the boot receiver
 * and start the morning and evening services. Each service start must set an RTC_WAKEUP alarm at
 * its hour that comes back to the same service, and a start caused by that alarm must also post a
 * notification that opens StartActivity. A cached ad-removal purchase must skip all of this.
 * Started services are read from ShadowApplication's queue, which empties as it is read.
 */
package com.ixdetix.wifi.auto.dp;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appizona.yehiahd.fastsave.FastSave;
import com.ixdetix.wifi.auto.dp.localnotifications.EveningNotifyService;
import com.ixdetix.wifi.auto.dp.localnotifications.MorningNotifyService;
import com.ixdetix.wifi.auto.dp.localnotifications.ReBootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    final Application app = RuntimeEnvironment.getApplication();
    final ComponentName rebootReceiver = new ComponentName(app, ReBootReceiver.class);

    /**
     * getNextStartedService removes each intent it returns, so one call empties the queue and the
     * next call sees only newer starts.
     */
    private String startedServices() {
        ShadowApplication shadow = shadowOf(app);
        StringBuilder s = new StringBuilder();
        for (Intent i; (i = shadow.getNextStartedService()) != null; ) {
            s.append(i.getComponent().getShortClassName()).append(' ');
        }
        return s.toString().trim();
    }

    /** Runs the started service as the system would and returns the alarm it set. */
    private ShadowAlarmManager.ScheduledAlarm run(Class<? extends Service> service, Intent intent) {
        // Runs create and then one startCommand with flags 0 and startId 1, like a single start by
        // the system.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        // Reads back the alarm that this start set.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void startScreenRegistersRemindersWhichSetAlarmsAndPostReminders() {
        // Opening the start screen is the only setup; it alone must register the reminders.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(rebootReceiver));
        // Order matters here: the morning service must be started before the evening one.
        assertEquals(".localnotifications.MorningNotifyService .localnotifications.EveningNotifyService", startedServices());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The expected hour for the morning service, changed to 20 at the end of the loop for the
        // evening service.
        int hour = 9;
        for (Class<? extends Service> service : new Class[]{MorningNotifyService.class, EveningNotifyService.class}) {
            ShadowAlarmManager.ScheduledAlarm alarm = run(service, new Intent(app, service));
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(hour + ":0", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
            long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
            // The alarm must be in the future and at most one day ahead: today's time if it is
            // still to come, otherwise tomorrow's.
            assertTrue(ahead > 0 && ahead <= 24 * 3600 * 1000L);
            // A plain start sets the alarm but posts no notification.
            assertEquals(0, shadowOf(nm).size());

            // The alarm's PendingIntent carries the intent the service built, which targets its
            // own class.
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(service.getName(), fired.getComponent().getClassName());
            ShadowAlarmManager.ScheduledAlarm next = run(service, fired);
            // The clock has not moved, so the alarm set again lands on the same trigger time.
            assertEquals(alarm.getTriggerAtMs(), next.getTriggerAtMs());
            assertEquals(1, shadowOf(nm).size());
            Notification reminder = shadowOf(nm).getAllNotifications().get(0);
            Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
            assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
            // Cleared so the evening pass starts from zero notifications.
            nm.cancelAll();
            hour = 20;
        }
    }

    @Test
    public void bootCompletedStartsBothRemindersAgain() {
        Robolectric.buildActivity(StartActivity.class).setup();
        // Drains the starts made by StartActivity, so only the starts triggered by the boot
        // broadcast are counted below.
        startedServices();
        // The start screen above enabled the receiver, so the broadcast reaches it, and idling
        // delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(".localnotifications.MorningNotifyService .localnotifications.EveningNotifyService", startedServices());
    }

    @Test
    public void cachedAdRemovalPurchaseSkipsTheReminders() throws Exception {
        // Makes the billing client report an owned, acknowledged ad-removal purchase before the
        // screen starts.
        BillingClient.setOwnedPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"productId\":\"remove_ads\",\"purchaseToken\":\"t\",\"purchaseState\":1,\"acknowledged\":true}", "sig")));
        try {
            Robolectric.buildActivity(StartActivity.class).setup();
        } finally {
            // Reset in finally because the purchase list is static and would otherwise carry over
            // into other tests.
            BillingClient.setOwnedPurchasesForTest(Collections.<Purchase>emptyList());
        }
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        // An empty string means no service was started.
        assertEquals("", startedServices());
        assertTrue(app.getPackageManager().getComponentEnabledSetting(rebootReceiver)
                != PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }
}
