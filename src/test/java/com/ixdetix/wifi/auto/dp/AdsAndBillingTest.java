/*
 * Robolectric tests for the ad and billing behaviour of the four screens that carry ads, driven
 * only through FastSave flags, views and public callbacks. Each test sets flags such as
 * GOOGLE_PLAY_STORE_USER_ONLY before opening screens, because the screens read them as they start.
 * The helpers open a screen, run pending main-thread work and reduce its ad area to one word, so a
 * whole set of screens can be compared as a single string.
 */
package com.ixdetix.wifi.auto.dp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsAndBillingTest {

    /**
     * The order matters because adAreas reports the screens in this order.
     */
    static final List<Class<? extends Activity>> SCREENS = Arrays.asList(StartActivity.class,
            SettingsActivity.class, AppListActivity.class, StatisticListActivity.class);

    /**
     * Only sets keys to true; tests that need false write it to FastSave directly.
     */
    private static void set(String... keys) {
        for (String key : keys) FastSave.getInstance().saveBoolean(key, true);
    }

    private static boolean flag(String key) {
        return FastSave.getInstance().getBoolean(key, false);
    }

    /**
     * setup() runs create, start and resume. Idling the main looper then runs whatever those steps
     * posted, such as ad loads or dialogs.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The ad area: "hidden", "banner" (one placeholder AdView) or "shown" without it. */
    private static String adArea(Activity activity) {
        ViewGroup area = activity.findViewById(R.id.ad_layout);
        if (area.getVisibility() != View.VISIBLE) return "hidden";
        // Example: a visible area holding one AdView gives "banner", while a visible area that is
        // empty or has two children gives "shown", which catches a duplicated banner.
        return area.getChildCount() == 1 && area.getChildAt(0) instanceof AdView ? "banner" : "shown";
    }

    private static String adAreas() {
        StringBuilder s = new StringBuilder();
        // Opens a new instance of each screen, so the result reflects the flags as they are at the
        // time of the call.
        for (Class<? extends Activity> screen : SCREENS) s.append(adArea(open(screen))).append(' ');
        return s.toString().trim();
    }

    /**
     * Only purchaseState varies, taking a Purchase.PurchaseState value. The other JSON fields stay
     * fixed.
     */
    private static Purchase purchase(int state) throws Exception {
        return new Purchase("{\"productId\":\"remove_ads\",\"purchaseToken\":\"t\",\"purchaseState\":"
                + state + ",\"acknowledged\":false}", "sig");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void adFreeButtonRunsTheBillingFlowWhichStaysUnpaid() {
        set("GOOGLE_PLAY_STORE_USER_ONLY");
        StartActivity start = open(StartActivity.class);
        start.findViewById(R.id.img_ad_free).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Confirm Your In-App Purchase",
                ((TextView) confirm.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        // Confirming dismisses the dialog, yet the asserts below show that nothing was bought:
        // REMOVE_ADS stays false, the banner remains and the ad-free button stays visible.
        confirm.findViewById(R.id.dialog_conform_btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertFalse(flag("REMOVE_ADS"));
        assertEquals("banner", adArea(start));
        assertEquals(View.VISIBLE, start.findViewById(R.id.img_ad_free).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.txt_ad_free).getVisibility());
    }

    @Test
    public void boughtOrOwnedAdRemovalHidesAdsAndPendingDoesNot() throws Exception {
        set("GOOGLE_PLAY_STORE_USER_ONLY");
        StartActivity start = open(StartActivity.class);
        // A PENDING purchase must not count, so the flag stays false and the banner stays.
        start.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase(Purchase.PurchaseState.PENDING)));
        assertFalse(flag("REMOVE_ADS"));
        assertEquals("banner", adArea(start));

        // PURCHASED must set REMOVE_ADS and remove the ad area and the ad-free button on the same
        // screen, with no restart.
        start.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase(Purchase.PurchaseState.PURCHASED)));
        assertTrue(flag("REMOVE_ADS"));
        assertEquals("hidden", adArea(start));
        assertEquals(View.GONE, start.findViewById(R.id.img_ad_free).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.txt_ad_free).getVisibility());

        // Clearing the flag gives the next screen its ads back, so the ITEM_ALREADY_OWNED path is
        // checked on its own. That path arrives with a null purchase list and must still set the
        // flag.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        StartActivity other = open(StartActivity.class);
        other.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertTrue(flag("REMOVE_ADS"));
        assertEquals("hidden", adArea(other));
        assertEquals(View.GONE, other.findViewById(R.id.img_ad_free).getVisibility());
    }

    @Test
    public void playStoreUserGetsOneBannerOnAllFourScreensAfterEachResume() {
        set("GOOGLE_PLAY_STORE_USER_ONLY");
        assertEquals("banner banner banner banner", adAreas());
        for (Class<? extends Activity> screen : SCREENS) {
            // A pause and resume must not add a second AdView; if it did, adArea would return
            // "shown".
            assertEquals("banner", adArea(Robolectric.buildActivity(screen).setup().pause().resume().get()));
        }
    }

    @Test
    public void backOnTheAppListShowsALoadedInterstitialAndFinishesWhenItCloses() {
        set("GOOGLE_PLAY_STORE_USER_ONLY");
        // the manifest's provider, which the device starts with the process, tracks the app's state
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        AppListActivity list = open(AppListActivity.class);
        final FullScreenContentCallback[] callback = new FullScreenContentCallback[1];
        final Activity[] shownOver = new Activity[1];
        // Swaps in an InterstitialAd subclass that records the callback it is given and the
        // activity it is shown over, so the test can trigger the dismissal itself.
        list.ad_mob_interstitial = new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback c) {
                callback[0] = c;
            }

            @Override
            public void show(Activity activity) {
                shownOver[0] = activity;
            }
        };
        list.onBackPressed();
        assertEquals(list, shownOver[0]);
        // The screen stays open while the ad is up; only the dismissal below finishes it.
        assertFalse(list.isFinishing());
        callback[0].onAdDismissedFullScreenContent();
        assertTrue(list.isFinishing());
    }

    @Test
    public void removedAdsOfflineOrOtherStoreHideTheAdArea() {
        // With no flags set this is not a Play Store install, so every ad area is hidden.
        assertEquals("hidden hidden hidden hidden", adAreas());
        set("GOOGLE_PLAY_STORE_USER_ONLY", "REMOVE_ADS");
        assertEquals("hidden hidden hidden hidden", adAreas());
        assertEquals(View.GONE, open(StartActivity.class).findViewById(R.id.img_ad_free).getVisibility());
        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        // With REMOVE_ADS cleared again, the network state set by TestDevice covers the offline
        // case named in the test.
        TestDevice.setNetwork(ConnectivityManager.TYPE_WIFI, null);
        assertEquals("hidden hidden hidden hidden", adAreas());
    }

    @Test
    public void eeaUserWithoutConsentIsAskedOnEachScreenAndTheAnswerIsStored() {
        set("GOOGLE_PLAY_STORE_USER_ONLY", "EEA_USER");
        for (Class<? extends Activity> screen : SCREENS) {
            // Reset for each screen, so every screen finds no stored consent and asks again.
            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", false);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(screen.getSimpleName(), consent.isShowing());
            boolean personal = screen == StartActivity.class;
            // StartActivity answers Yes and the other screens answer No, so both buttons are
            // pressed and the stored flag is checked each way.
            consent.getButton(personal ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(flag("ADS_CONSENT_SET"));
            assertEquals(!personal, flag("SHOW_NON_PERSONALIZE_ADS"));
            // The banner is checked only after a pause and resume that follow the answer.
            controller.pause().resume();
            assertEquals("banner", adArea(controller.get()));
        }
    }

    @Test
    public void backOnAPlayStoreInstallWithAdsOpensTheExitScreen() {
        set("GOOGLE_PLAY_STORE_USER_ONLY");
        StartActivity start = open(StartActivity.class);
        start.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // Back on the start screen must show a dialog titled Exit, and its positive button must
        // finish the screen.
        assertEquals("Exit", shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
    }

    @Test
    public void applicationStoresInstallerAndCountryFlags() {
        Application app = RuntimeEnvironment.getApplication();
        Locale before = Locale.getDefault();
        try {
            // Calls onCreate again on the running Application so the flag logic reruns with a
            // chosen installer and locale.
            app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
            // Germany's country code DE is in the EEA list, and US is not.
            Locale.setDefault(Locale.GERMANY);
            app.onCreate();
            assertTrue(flag("GOOGLE_PLAY_STORE_USER_ONLY") && flag("EEA_USER"));

            // Any installer other than the Play Store package must store false.
            app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
            Locale.setDefault(Locale.US);
            app.onCreate();
            assertFalse(flag("GOOGLE_PLAY_STORE_USER_ONLY") || flag("EEA_USER"));
        } finally {
            // The default locale is JVM-wide, so it is restored to keep later tests unaffected.
            Locale.setDefault(before);
        }
    }
}
