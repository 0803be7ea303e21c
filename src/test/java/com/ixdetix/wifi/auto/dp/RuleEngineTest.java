/*
 * Drives the charger, screen, app-launch and low-battery rules through real broadcasts and the
 * listener service, then checks what each rule did. Preferences set the rules and the master
 * switch first. A broadcast or a direct checkRecentApp call then triggers the rule. assertSwitched
 * reads back three results: the started internet panel, the stored on/off flag and the count of
 * session rows in DBHelper. A session row appears on each switch to "off".
 */
package com.ixdetix.wifi.auto.dp;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ixdetix.wifi.auto.dp.screenonoffservice.NotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** LockScreenReceiver and NotificationListener applying the stored rules. */
@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shares the Robolectric application with the code under test, so rule values written here are
     * the ones the receiver and service read.
     */
    private final Preferences prefs = new Preferences(app);

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the paused main looper, so idling here makes their effects visible
        // before the next assertion.
        shadowOf(getMainLooper()).idle();
    }

    /** Asserts the last switch opened the internet panel and left the flag and session rows. */
    private void assertSwitched(String state, int rows) {
        // Takes the oldest activity start still queued, so each assertSwitched call checks exactly
        // one switch and consumes it.
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, panel.getAction());
        assertTrue((panel.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(state, prefs.getwifi_unable());
        // rows counts stored sessions; a switch to "on" leaves it unchanged, and a switch to "off"
        // adds one.
        assertEquals(rows, new DBHelper(app).getlist().size());
    }

    private NotificationListener createListener() {
        // The master switch is stored before create so the service starts with it already on.
        prefs.setserviceonoff(true);
        return Robolectric.buildService(NotificationListener.class).create().get();
    }

    /** The app is launched after the listener started (and after the last use). */
    private void use(NotificationListener listener, String pkg) throws InterruptedException {
        // Five milliseconds give this use a timestamp strictly later than the listener's start and
        // the previous use. Without the gap, both could fall in the same millisecond.
        Thread.sleep(5);
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now).setLastTimeStamp(now).setLastTimeUsed(now).build());
        // Called directly instead of waiting for the background watch thread, so the check runs
        // once and deterministically.
        listener.checkRecentApp();
    }

    @Test
    public void chargerRulesActOnlyWhileTheMasterSwitchIsOn() {
        prefs.seton_battery_status("true_ON");
        prefs.setoff_battery_status("true_OFF");
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        // With the master switch off, the connected charger starts nothing and the flag keeps its
        // "off" value.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("off", prefs.getwifi_unable());
        prefs.setserviceonoff(true);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertSwitched("on", 0);
        // "00:00" is the unset start time; turning on must have stored the real one.
        assertNotEquals("00:00", prefs.getWifi_st());
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertSwitched("off", 1);
        // The session row closed by the disconnect carries the start time saved when the charger
        // connected.
        assertEquals(prefs.getWifi_st(), ((CustomeListClass) new DBHelper(app).getlist().get(0)).START_TIME);
    }

    @Test
    public void listenerRegistersTheReceiverForScreenOnAndOff() {
        prefs.seton_device_unlock(true);
        prefs.setoff_device_unlock(true);
        createListener();
        // Screen broadcasts reach a receiver only because the listener registered one on create;
        // the manifest alone does not deliver them here.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        // A row is written on this first "off" even though no "on" preceded it in this test.
        assertSwitched("off", 1);
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertSwitched("on", 1);
    }

    @Test
    public void appLaunchedAfterTheListenerStartedSwitchesWifi() throws Exception {
        NotificationListener listener = createListener();
        DBHelper db = new DBHelper(app);
        db.addDataItem("com.example.mail", "on");
        // mail is registered in the turn-on list and game in the turn-off list.
        db.addDataItem_OFF("com.example.game", "on");
        prefs.seton_app_lunch(true);
        prefs.setoff_app_lunch(true);
        use(listener, "com.example.mail");
        assertSwitched("on", 0);
        use(listener, "com.example.game");
        assertSwitched("off", 1);
        // the game stays the most recent app on the next tick
        listener.checkRecentApp();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, new DBHelper(app).getlist().size());
    }

    @Test
    public void watchThreadOutlivesEmptyUsageStatsAndEndsWithTheService() throws Exception {
        prefs.setserviceonoff(true);
        prefs.seton_app_lunch(true);
        ServiceController<NotificationListener> service = Robolectric.buildService(NotificationListener.class).create();
        // Reads the private watch thread by field name, so renaming that field breaks this test.
        Thread watch = ReflectionHelpers.getField(service.get(), "mAppStartWatchThread");
        // No usage stats were added, so the thread polls empty results for over a second and must
        // survive them.
        Thread.sleep(1200);
        assertTrue(watch.isAlive());
        service.destroy();
        // Waits at most two seconds; the thread must end once the service is destroyed.
        watch.join(2000);
        assertFalse(watch.isAlive());
    }

    @Test
    public void lowBatteryLevelTurnsWifiOff() {
        prefs.setoff_switch_battery_low("true_15");
        createListener();
        // "true_15" means enabled with a 15 % threshold; level 16 is above it and does nothing.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 16));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Level 15 equals the threshold and already turns wifi off, so the rule fires at or below
        // the level.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15));
        assertSwitched("off", 1);
    }
}
