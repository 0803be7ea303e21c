/*
 * Lists the stored statistic sessions from DBHelper in a single-column list, in reverse of the
 * order getlist returns, and lets the user delete them all after a yes/no dialog. Loading goes
 * through GetStatusTask: onPreExecute shows a non-cancelable progress dialog, doInBackground fills
 * sessions and builds the adapter, and onPostExecute attaches the adapter and switches between the
 * empty message and the delete button. onCreate and the dialog's yes button both start a fresh
 * task, so db must be assigned before the first execute. On every resume, flags read through
 * FastSave decide whether a banner ad is loaded into ad_layout or that layout is hidden.
 */
package com.ixdetix.wifi.auto.dp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

public class StatisticListActivity extends AppCompatActivity {

    RecyclerView recycler_view_pkg;
    ChatRecyclerViewAdapter adapter;
    ProgressDialog pDialog;

    /**
     * The task replaces this list with a new one, so the clear in onCreate only empties the list
     * made at construction.
     */
    ArrayList<CustomeListClass> sessions = new ArrayList<>();

    TextView txt_no_statistics;
    RelativeLayout delete_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic_list);

        recycler_view_pkg = findViewById(R.id.recycler_view_pkg);
        txt_no_statistics = findViewById(R.id.no_ststisctic);
        delete_btn = findViewById(R.id.delete_btn);

        // A span count of 1 makes the grid a plain vertical list.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recycler_view_pkg.setLayoutManager(mGridLayoutManager);
        // db has to exist before the task runs, because doInBackground reads from it.
        db = new DBHelper(this);

        sessions.clear();
        loadTask = new GetStatusTask();
        loadTask.execute();


        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                delete_dialog();

            }
        });


    }

    public void delete_dialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.delete_all_dialog);

        TextView no_btn = dialog.findViewById(R.id.no_btn);
        TextView yes_btn = dialog.findViewById(R.id.yes_btn);

        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same task is run again after deleting, so the list and the empty-state views
                // are rebuilt from what the table holds afterwards.
                db.deleteAllData_statistic();

                loadTask = new GetStatusTask();
                loadTask.execute();

                dialog.dismiss();
            }
        });
        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    DBHelper db;

    GetStatusTask loadTask;

    public class GetStatusTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(StatisticListActivity.this);
            pDialog.setMessage("Wait for a second ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The reverse puts the last row returned by getlist first; the adapter is built on
            // this new list, not on the field's earlier one.
            sessions = (ArrayList<CustomeListClass>) db.getlist();
            Collections.reverse(sessions);
            adapter = new ChatRecyclerViewAdapter(StatisticListActivity.this, sessions);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is closed before the views change, whatever the list size.
            pDialog.cancel();

           recycler_view_pkg.setAdapter(adapter);
           // An empty list shows the no-statistics text and hides the delete button, since there
           // is nothing to delete; any rows bring the button back.
           if(sessions.size()==0){
               txt_no_statistics.setVisibility(View.VISIBLE);
               delete_btn.setVisibility(View.GONE);
           }else {
               txt_no_statistics.setVisibility(View.GONE);
               delete_btn.setVisibility(View.VISIBLE);
           }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad decision runs on each resume, so a changed purchase, consent or network state
        // takes effect when the user returns to the screen.
        AdMobConsent();
    }

    private void AdMobConsent(){
        // REMOVE_ADS or no connection hides the ad area; an EEA user without stored consent goes
        // to DoConsentProcess; every other case goes to AdsProcess.
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){
            if(EUGeneralClass.isOnline(this)){
                if(FastSave.getInstance().getBoolean("EEA_USER",false)){
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)){
                        AdsProcess();
                    }else {
                        //Add Consent Here
                        EUGeneralClass.DoConsentProcess(this,this);
                    }
                }else {
                    AdsProcess();
                }

            }else {
                //No Internet Connection
                HideViews();
            }
        }else {
            HideViews();
        }
    }

    private void AdsProcess(){
        // Only when this flag is set is a banner loaded; in all other cases the ad area is hidden.
        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY",false)){
            LoadAdMobBannerAd();
        }else {
            //Alternative Market User
            HideViews();
        }
    }

    RelativeLayout rel_ad_layout;
    private void HideViews(){
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /** Ads Codes */
    AdRequest banner_adRequest;
    private void LoadAdMobBannerAd(){
        Bundle extras= new Bundle();
        // "npa" = "1" is the AdMob extra asking for non-personalized ads, and it is attached only
        // when SHOW_NON_PERSONALIZE_ADS is set.
        extras.putString("npa", "1");
        if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)){
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }else {
            banner_adRequest = new AdRequest.Builder()
                    .build();
        }

        // The layout is made visible again because an earlier HideViews call may have hidden it.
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
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Dividing the pixel width by density gives the width in dp; for example, 1080 px at
        // density 2.625 gives 411 dp after the int cast.
        float adWidthPixels = outMetrics.widthPixels;

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidthPixels / density));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen(){
        finish();
    }
}
