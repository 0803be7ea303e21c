/*
 * Robolectric tests for the app picker. Before each test two packages are installed, only one with
 * a launcher activity. AppListActivity then opens for the on list or the off list, and the test
 * waits for its app load to finish before reading the adapter. The tests check which apps are
 * listed, that a row tap stores or removes the app in DBHelper and toggles the row's tick, and
 * that an app already chosen for the other list is blocked by an overlay with a toast.
 */
package com.ixdetix.wifi.auto.dp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    private static final String MAIL = "com.example.mail";
    private final Application app = RuntimeEnvironment.getApplication();
    private ListView list;

    @Before
    public void installApps() {
        // Only MAIL gets a MAIN/LAUNCHER activity below, so com.example.lib has no launch intent
        // and must be filtered out.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String pkg : new String[] {MAIL, "com.example.lib"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            pm.installPackage(info);
        }
        ComponentName main = new ComponentName(MAIL, MAIL + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private List<String> open(boolean forOn) throws InterruptedException {
        // The static flag is set before the activity is built, because it selects the list the
        // screen opens for.
        SettingsActivity.app_for_on = forOn;
        list = Robolectric.buildActivity(AppListActivity.class).setup().get().findViewById(R.id.list_view);
        // Waits at most 500 rounds of 10 ms, about 5 seconds, while the loading dialog shows.
        // Idling lets the main-thread callback run, and the sleep gives the background load time
        // to finish.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> packages = new ArrayList<>();
        // Returns the package names in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            packages.add(((ApplicationInfo) list.getAdapter().getItem(i)).packageName);
        }
        return packages;
    }

    private View row(String pkg) {
        ListAdapter adapter = list.getAdapter();
        // The loop has no end condition, so pkg must be in the list.
        for (int i = 0; ; i++) {
            if (pkg.equals(((ApplicationInfo) adapter.getItem(i)).packageName)) {
                // getView with a null convertView builds a fresh row, so each call shows the state
                // as the adapter derives it now.
                return adapter.getView(i, null, list);
            }
        }
    }

    @Test
    public void listsLaunchableAppsAndATapTogglesTheAppInTheOnList() throws Exception {
        List<String> packages = open(true);
        // The app under test has its own launcher activity, so it is listed beside MAIL.
        assertTrue(packages.contains(MAIL) && packages.contains(app.getPackageName()));
        assertFalse(packages.contains("com.example.lib"));
        View row = row(MAIL), tick = row.findViewById(R.id.donecheckbtn_dialog);
        assertEquals(View.GONE, tick.getVisibility());
        // The first tap adds MAIL to the on list and shows the tick on the same row view.
        row.findViewById(R.id.on_All_rel).performClick();
        DBHelper db = new DBHelper(app);
        assertTrue(db.CheckExist(MAIL, "on"));
        assertEquals(View.VISIBLE, tick.getVisibility());
        // A freshly built row also shows the tick, so the state comes from the adapter's data and
        // not only from the clicked view.
        assertEquals(View.VISIBLE, row(MAIL).findViewById(R.id.donecheckbtn_dialog).getVisibility());
        // The second tap reverses the first: the database checks below change back and the tick
        // hides again.
        row.findViewById(R.id.on_All_rel).performClick();
        assertTrue(db.CheckExist(MAIL, "off"));
        assertFalse(db.CheckExist_any_one());
        assertEquals(View.GONE, tick.getVisibility());
    }

    @Test
    public void appInTheOtherListShowsTheOverlayAndItsToast() throws Exception {
        // Puts MAIL in the on list in the database before the off list opens.
        new DBHelper(app).addDataItem(MAIL, "on");
        open(false);
        View overlay = row(MAIL).findViewById(R.id.deselect_rel);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals("This App is already selected for wifi ON Task", ShadowToast.getTextOfLatestToast());
        // The app under test is in neither list, so it has no overlay, and tapping it stores it,
        // as CheckExist_OFF confirms.
        View own = row(app.getPackageName());
        assertEquals(View.GONE, own.findViewById(R.id.deselect_rel).getVisibility());
        own.findViewById(R.id.on_All_rel).performClick();
        assertTrue(new DBHelper(app).CheckExist_OFF(app.getPackageName(), "on"));
    }
}
