/*
 * Checks WifiHandlerActivity as a toggle through two launches from its notification. Each launch
 * must finish at once, open the internet connectivity panel and repost an ongoing notification
 * that points back at the activity. launch then renders that notification to read its button
 * label. Going off must store the seeded session as one DBHelper row, and going back on must add
 * no row.
 */
package com.ixdetix.wifi.auto.dp;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiHandlerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application the activity runs in, so the values seeded here are the ones
     * the activity reads and writes.
     */
    private final Preferences preferences = new Preferences(app);

    /** Launches the activity as the notification does and returns the reposted label. */
    private String launch() {
        // setup() drives the activity through create, start and resume, so it has done all its
        // work and must already be finishing by this line.
        Activity activity = Robolectric.buildActivity(WifiHandlerActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, shadowOf(activity).getNextStartedActivity().getAction());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(StartActivity.NOTIF_ID);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(WifiHandlerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // RemoteViews need a parent to inflate into; the FrameLayout is only a throwaway holder
        // for reading the label.
        FrameLayout parent = new FrameLayout(app);
        return ((TextView) notification.contentView.apply(app, parent).findViewById(R.id.clean_now_btn)).getText().toString();
    }

    @Test
    public void eachLaunchFlipsWifiStoresTheSessionOnTurnOffAndRepostsTheNextLabel() {
        preferences.setwifi_unable("on");
        preferences.setWifi_Name("\"HomeNet\"");
        preferences.setWifi_st("08:00:00");
        preferences.setWifi_ip("192.168.1.23");
        preferences.setWifi_dns("192.168.1.1");
        preferences.setWifi_strength("-55 dBm");
        // The state was seeded as on, so this launch turns Wi-Fi off and the reposted button then
        // offers to turn it on.
        assertEquals("Turn On Wifi", launch());
        assertEquals("off", preferences.getwifi_unable());
        List<?> rows = new DBHelper(app).getlist();
        assertEquals(1, rows.size());
        CustomeListClass row = (CustomeListClass) rows.get(0);
        // The end time comes from the clock, so it is checked against the value the activity saved
        // in preferences rather than a fixed string.
        assertEquals("\"HomeNet\" 08:00:00 " + preferences.getWifi_et() + " 192.168.1.23 192.168.1.1 -55 dBm",
                row.NAME + " " + row.START_TIME + " " + row.END_TIME + " " + row.IP_ADDRESS + " " + row.DNS_ID + " " + row.STRENGTH);

        assertEquals("Turn Off Wifi", launch());
        assertEquals("on", preferences.getwifi_unable());
        // Only the HH:mm:ss shape is checked, since the new start time is taken from the clock.
        assertTrue(preferences.getWifi_st().matches("\\d\\d:\\d\\d:\\d\\d"));
        // Still the single row from going off: going back on stores nothing.
        assertEquals(1, new DBHelper(app).getlist().size());
    }
}
