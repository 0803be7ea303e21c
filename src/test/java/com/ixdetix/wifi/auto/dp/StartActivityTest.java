/*
 * Covers the start screen, the screen it opens first. It checks how the screen shows the
 * connection and per-second traffic, the listener-access and location gates in front of the wifi
 * switch, and wifi sessions stored in DBHelper. It also covers the ongoing notification,
 * navigation to the other screens and the exit dialog. start() gives or withholds
 * notification-listener access and location permission, then advances the main looper one second.
 * That way the once-a-second loops have run once before assertions. tick() moves the paused
 * looper's clock forward so those loops run again on demand. TestDevice sets up the network state.
 */
package com.ixdetix.wifi.auto.dp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherIntentStartsTheStartScreen() {
        // The manifest's launcher intent must resolve to StartActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixdetix.wifi.auto.dp");
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.switch_wifi));
        assertNotNull(activity.findViewById(R.id.connectiontype));
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private StartActivity start(boolean access) {
        if (access) {
            // Listing the listener's component in this secure setting is what grants
            // notification-listener access here.
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    "com.ixdetix.wifi.auto.dp/com.ixdetix.wifi.auto.dp.screenonoffservice.NotificationListener");
            // Both location permissions are granted along with access; without them the wifi
            // switch stays off.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // One second lets the screen's repeating tasks run once before any assertion.
        tick(activity, 1);
        return activity;
    }

    private static void tick(Activity activity, int seconds) {
        // idleFor advances the paused looper's clock and runs every task that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiConnectionIsShownAndItsDetailsSaved() {
        TestDevice.connectWifi("HomeNet");
        StartActivity activity = start(true);
        // The SSID keeps its surrounding quotes, both on screen and in the saved name.
        assertEquals("WIFI : \"HomeNet\"", text(activity, R.id.connectiontype));
        Preferences preferences = new Preferences(app);
        assertEquals("\"HomeNet\"", preferences.getWifi_Name());
        assertEquals("192.168.1.23", preferences.getWifi_ip());
        assertEquals("192.168.1.1", preferences.getWifi_dns());
        assertEquals("-55 dBm", preferences.getWifi_strength());
    }

    @Test
    public void mobileShowsTheCarrierAndNoNetworkSaysSo() {
        TestDevice.setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier");
        StartActivity activity = start(true);
        assertEquals("MOBILE : Carrier", text(activity, R.id.connectiontype));
        // On mobile the carrier name is stored in place of an SSID.
        assertEquals("Carrier", new Preferences(app).getWifi_Name());
        // the network drops while the screen is open
        TestDevice.setNetwork(ConnectivityManager.TYPE_WIFI, null);
        // One more second lets the repeating refresh see the lost network and change the label.
        tick(activity, 1);
        assertEquals("No Internet Connectivity", text(activity, R.id.connectiontype));
    }

    @Test
    public void trafficShowsBytesOfTheLastSecondInTheFittingUnit() {
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        Activity activity = controller.get();
        // 3 << 29 = 1,610,612,736 bytes, which is 1.5 GB in 1024-based units and still fits in an
        // int.
        int gb = 3 << 29; // 1.5 GB
        // Values are cumulative totals, so each step is shown as its difference from the previous
        // step. From the 1000/1000 start: receive 500 and send 2048; then receive 3,500,000 and
        // send 1.5 GB; then receive 1.5 GB and send 3,500,000.
        int[][] steps = {{1500, 3048}, {3_501_500, 3048 + gb}, {3_501_500 + gb, 3_503_048 + gb}};
        // 2048 bytes show as "2 KBs" and 3,500,000 as "3.34 MBs" (about 3.338 MB, shown with two
        // decimals); each unit is 1024 times the one below.
        String[][] shown = {{"500 bytes", "2 KBs"}, {"3.34 MBs", "1.5 GBs"}, {"1.5 GBs", "3.34 MBs"}};
        for (int i = 0; i < steps.length; i++) {
            ShadowTrafficStats.setTotalRxBytes(steps[i][0]);
            ShadowTrafficStats.setTotalTxBytes(steps[i][1]);
            tick(activity, 1);
            // The number and its unit sit in separate views, so both are concatenated before
            // comparing.
            assertEquals(shown[i][0], text(activity, R.id.download_data) + text(activity, R.id.spdtstdownlod));
            assertEquals(shown[i][1], text(activity, R.id.upload_data) + text(activity, R.id.spdtstupload));
        }
        // both once-a-second loops end with the screen
        controller.destroy();
        // After two more seconds, any loop still running would have queued another task.
        tick(activity, 2);
        // ZERO means nothing is left scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void withoutListenerAccessTheDialogLeadsToItsSettingsAndSwitchesDoNothing() {
        StartActivity activity = start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Accepting the dialog opens the system listener settings and dismisses the dialog.
        dialog.findViewById(R.id.on_btn).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        assertFalse(dialog.isShowing());
        // coming back still without access asks again
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Without access, the wifi switch only reopens the dialog: the flag stays "off" and
        // nothing starts.
        click(activity, R.id.switch_wifi);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("off", new Preferences(app).getwifi_unable());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wifiSwitchTurnsOnThenOffAndStoresTheSession() {
        StartActivity activity = start(true);
        click(activity, R.id.switch_wifi);
        assertEquals("on", new Preferences(app).getwifi_unable());
        assertEquals(R.drawable.on, image(activity, R.id.switch_wifi));
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, shadowOf(activity).getNextStartedActivity().getAction());
        // Turning on stores a start time but no session row.
        assertTrue(new DBHelper(app).getlist().isEmpty());
        String started = new Preferences(app).getWifi_st();
        // turned off from a new start screen, which did not see the turn-on
        activity = start(true);
        click(activity, R.id.switch_wifi);
        assertEquals("off", new Preferences(app).getwifi_unable());
        assertEquals(R.drawable.off, image(activity, R.id.switch_wifi));
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, shadowOf(activity).getNextStartedActivity().getAction());
        List<?> rows = new DBHelper(app).getlist();
        assertEquals(1, rows.size());
        CustomeListClass row = (CustomeListClass) rows.get(0);
        // The start time is stored as HH:mm:ss.
        assertTrue(started.matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(started, row.START_TIME);
        // The row's end time is the one stored in Preferences at the switch-off.
        assertEquals(new Preferences(app).getWifi_et(), row.END_TIME);
    }

    @Test
    public void wifiSwitchNeedsLocationPermission() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                "com.ixdetix.wifi.auto.dp/com.ixdetix.wifi.auto.dp.screenonoffservice.NotificationListener");
        // Listener access is set, but start(false) skips the location grants, so the switch must
        // refuse.
        StartActivity activity = start(false);
        click(activity, R.id.switch_wifi);
        assertEquals("off", new Preferences(app).getwifi_unable());
        assertEquals(R.drawable.off, image(activity, R.id.switch_wifi));
    }

    @Test
    public void notificationSwitchPostsThenCancelsTheOngoingNotification() {
        StartActivity activity = start(true);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        click(activity, R.id.notification_btn);
        Notification notification = shadowOf(manager).getNotification(StartActivity.NOTIF_ID);
        // The notification must be ongoing, use a custom content view, and open
        // WifiHandlerActivity when tapped.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(notification.contentView);
        assertEquals(WifiHandlerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(R.drawable.on, image(activity, R.id.switch_notification));
        click(activity, R.id.notification_btn);
        // The second click cancels the notification under the same id.
        assertNull(shadowOf(manager).getNotification(StartActivity.NOTIF_ID));
        assertEquals(R.drawable.off, image(activity, R.id.switch_notification));
    }

    @Test
    public void switchIconsFollowTheStoredFlags() {
        Preferences preferences = new Preferences(app);
        preferences.setwifi_unable("on");
        // A stored off_notification of true shows the notification switch as on when the screen
        // opens.
        preferences.setoff_notification(true);
        StartActivity activity = start(true);
        assertEquals(R.drawable.on, image(activity, R.id.switch_wifi));
        assertEquals(R.drawable.on, image(activity, R.id.switch_notification));
    }

    @Test
    public void startButtonOpensHomeWhichOpensSettingsAndStatistics() {
        StartActivity activity = start(true);
        click(activity, R.id.start_btn);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // HomeActivity is built from the exact intent the start button produced.
        Activity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        click(homeActivity, R.id.settings_btn);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(homeActivity).getNextStartedActivity().getComponent().getClassName());
        click(homeActivity, R.id.statistic_btn);
        assertEquals(StatisticListActivity.class.getName(),
                shadowOf(homeActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoButtonOpensInfo() {
        StartActivity activity = start(true);
        click(activity, R.id.img_info);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        Activity infoActivity = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        assertEquals(app.getString(R.string.info_text), text(infoActivity, R.id.info_txt));
    }

    @Test
    public void backAsksBeforeExitingNoKeepsYesFinishes() {
        StartActivity activity = start(true);
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle());
        // The negative button only closes the dialog; the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        // ads removed: the same dialog even for a Play-store install
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        activity.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work queued by the positive button run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
