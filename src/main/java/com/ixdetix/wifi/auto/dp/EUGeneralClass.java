/*
 * Helpers the screens call: isOnline reads the active network from ConnectivityManager,
 * DoConsentProcess shows a consent dialog whose answer goes to FastSave for later ad requests to
 * read, and ExitDialog asks before finishing the given activity. The class keeps no state of its
 * own. All stored state goes through FastSave, so the consent path relies on FastSave having been
 * set up first, which WifiAutoApp does at startup.
 */
package com.ixdetix.wifi.auto.dp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Connectivity check, the EEA ad-consent question and the plain exit dialog, shared by the screens.
 */
public class EUGeneralClass {

    public static boolean isOnline(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so that case reads
        // as offline instead of throwing.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Asks the EEA user whether ads may be personalised. Either answer stores ADS_CONSENT_SET, so
     * the question is asked once; SHOW_NON_PERSONALIZE_ADS keeps the answer for the ad requests.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        // The dialog cannot be dismissed by back or by an outside tap, so one of the two buttons
        // must be pressed and an answer is always saved.
        new AlertDialog.Builder(activity)
                .setTitle("Ads in " + context.getString(R.string.app_name))
                .setMessage("We show ads to keep this app free. May our ad partner use your data to show ads that are relevant to you?")
                .setCancelable(false)
                .setPositiveButton("Yes, relevant ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes means personalised ads are allowed, so the non-personalised flag is
                        // stored as false.
                        SaveConsent(false);
                    }
                })
                .setNegativeButton("No, less relevant ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveConsent(true);
                    }
                })
                .show();
    }

    private static void SaveConsent(boolean nonPersonalized) {
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", nonPersonalized);
    }

    /**
     * The dialog is built on the activity because a dialog needs an activity window. No has a null
     * listener and only dismisses the dialog.
     */
    public static void ExitDialog(Context context, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(context.getString(R.string.app_name))
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
