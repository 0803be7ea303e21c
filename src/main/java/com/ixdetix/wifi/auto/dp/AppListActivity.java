/*
 * Lists the apps installed on the device and surrounds the list with AdMob banner and interstitial
 * ads that depend on stored consent flags. onCreate shares one empty list with an
 * ApplicationAdapter and opens a progress dialog. On each start, GetAllAppsTask receives that same
 * list, and callBackDataFromAsynctask refills it and dismisses the dialog. On back press, a loaded
 * interstitial is shown while the app is in the foreground, and the activity finishes once the ad
 * closes or cannot be shown.
 */
package com.ixdetix.wifi.auto.dp;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

public class AppListActivity extends AppCompatActivity {


    /**
     * Backing list for the adapter. It is only cleared and refilled in place, never reassigned
     * after onCreate, so the adapter keeps seeing this exact instance.
     */
    private ArrayList<ApplicationInfo> applicationInfos;
    private ArrayAdapter<ApplicationInfo> adapter;
    private PackageManager packageManager;
    private ProgressDialog progressDialog;

    AdRequest interstitial_adRequest;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    /**
     * The load callback sets this on success, and it is cleared when loading fails or once the ad
     * is shown, so null means no ad is ready.
     */
    InterstitialAd ad_mob_interstitial;
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        packageManager = getPackageManager();
        applicationInfos = new ArrayList<>();

        listView = findViewById(R.id.list_view);

        progressDialog = ProgressDialog.show(this, "Loading All Apps", "Loading application info...");

      // Read once when the screen is created: this static flag picks whether the adapter works on
      // the on-task list or the off-task list, so it must already be set when this activity
      // starts.
      boolean  fromon = SettingsActivity.app_for_on;

        adapter = new ApplicationAdapter(this, R.layout.item_listview, applicationInfos,fromon);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reloads the app list.
        new GetAllAppsTask(this,applicationInfos,packageManager).execute();
    }


    /**
     * Copies result into the shared list in place instead of assigning a new list, because the
     * adapter holds this very instance. An empty result simply leaves the list empty.
     */
    public void callBackDataFromAsynctask(List<ApplicationInfo> result) {

        applicationInfos.clear();

        for(int i=0 ; i< result.size(); i++){
            applicationInfos.add(result.get(i));
        }

        adapter.notifyDataSetChanged();
        progressDialog.dismiss();

    }


    /**
     * Ad state is worked out again on every resume, so flags changed elsewhere, such as consent,
     * take effect when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    /**
     * Order of checks: if REMOVE_ADS is set or the device is offline, the ad area is hidden. An
     * EEA user without ADS_CONSENT_SET is sent to the consent flow instead of loading ads, and
     * everyone else goes to AdsProcess. Unset flags read as false.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(this, this);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();

        }
    }

    /**
     * Ads load only when GOOGLE_PLAY_STORE_USER_ONLY is true. With the default of false, the ad
     * area is hidden.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {

            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();

        } else {
            HideViews();
        }
    }

    private void HideViews() {

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * Builds and loads a new adaptive banner on every call. When SHOW_NON_PERSONALIZE_ADS is set,
     * the request carries the npa=1 extra, which asks AdMob for non-personalized ads.
     */
    private void LoadAdMobBannerAd() {

        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }
        //show admob banner ad view
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);

        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);

        adView.loadAd(banner_adRequest);
        // The banner of an earlier resume is replaced, not stacked.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Converts the screen width from pixels into the density-independent units that the
        // adaptive size expects. For example, 1080 px at density 2.75 gives 392.7, which is
        // truncated to 392.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Loading is asynchronous and the result arrives only through the callback, so the
     * interstitial can still be null if back is pressed soon after resume.
     */
    private void LoadAdMobInterstitialAd() {
        try {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The ad_mob_interstitial reference will be null until
                            // an ad is loaded.
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            ad_mob_interstitial = null;

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Never calls the default back handling. With ads allowed it tries the interstitial; otherwise
     * it finishes the activity directly through BackScreen.
     */
    @Override
    public void onBackPressed() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowAdMobInterstitialAd();
        } else {
            BackScreen();
        }
    }

    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {

            // Checks the lifecycle of the whole process, not of this activity, so the full-screen
            // ad is shown only while the app is at least STARTED.
            Lifecycle.State state = ProcessLifecycleOwner.get().getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                // The app owning the listener is in the foreground

                DisplayInterstitialAd();
            } else {

                BackScreen();

            }
        } else {

            BackScreen();

        }
    }
    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    BackScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    BackScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    ad_mob_interstitial = null;
                }
            });
        }
        ad_mob_interstitial.show(this);
        EUGeneralHelper.is_show_open_ad = false;
    }

    private void BackScreen() {
        AppListActivity.this.finish();
    }
}
