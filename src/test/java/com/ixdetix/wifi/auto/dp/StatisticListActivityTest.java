/*
 * Checks that StatisticListActivity lists the stored wifi sessions from DBHelper, newest first,
 * with all six fields per row. It also checks the empty placeholder and the delete-all
 * confirmation. AsyncTask work runs inline, and the RecyclerView is measured and laid out by hand
 * after each idle. That way its child rows exist and can be read back as text by shown().
 */
package com.ixdetix.wifi.auto.dp;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticListActivityTest {

    StatisticListActivity activity;

    @Before
    public void runTasksInline() {
        // Runs AsyncTask work synchronously on the calling thread, so loading finishes before the
        // test continues.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void open(int rows) {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= rows; i++) {
            db.addDataItem("Net" + i, "10:0" + i, "11:0" + i, "192.168.1." + i, "8.8.8." + i, "-5" + i + " dBm");
        }
        activity = Robolectric.buildActivity(StatisticListActivity.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view_pkg);
        // Robolectric does not lay out views on its own; a fixed 480×2000 size makes the list bind
        // and attach rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private String shown() {
        RecyclerView list = activity.findViewById(R.id.recycler_view_pkg);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.hos_name, R.id.hos_st, R.id.hos_et, R.id.ip_address, R.id.dns_id, R.id.strength}) {
                // Fields are space-separated, and a newline follows strength, so each row becomes
                // one line.
                s.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.strength ? "\n" : " ");
            }
        }
        return s.toString();
    }

    private void assertEmptyShown(boolean empty) {
        // The placeholder and the delete button are shown in opposite states.
        assertEquals(empty ? View.VISIBLE : View.GONE, activity.findViewById(R.id.no_ststisctic).getVisibility());
        assertEquals(empty ? View.GONE : View.VISIBLE, activity.findViewById(R.id.delete_btn).getVisibility());
    }

    @Test
    public void storedSessionsShowNewestFirstWithAllFields() {
        open(2);
        // Net2 was inserted last yet comes first, so the list is newest first.
        assertEquals("Net2 10:02 11:02 192.168.1.2 8.8.8.2 -52 dBm\n"
                + "Net1 10:01 11:01 192.168.1.1 8.8.8.1 -51 dBm\n", shown());
        assertEmptyShown(false);
    }

    @Test
    public void noSessionsShowThePlaceholderAndHideDelete() {
        open(0);
        assertEquals("", shown());
        assertEmptyShown(true);
    }

    @Test
    public void deleteAllAsksFirstAndOnlyYesEmptiesTheList() {
        open(2);
        activity.findViewById(R.id.delete_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Answering no must leave both screen rows and stored rows untouched.
        dialog.findViewById(R.id.no_btn).performClick();
        idle();
        // Two lines of text mean two rows still shown.
        assertEquals(2, shown().split("\n").length);
        assertEquals(2, new DBHelper(activity).getlist().size());

        activity.findViewById(R.id.delete_btn).performClick();
        // Only the yes button clears the table, hides delete and shows the placeholder.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        idle();
        assertEquals("", shown());
        assertEmptyShown(true);
        assertEquals(0, new DBHelper(activity).getlist().size());
    }
}
