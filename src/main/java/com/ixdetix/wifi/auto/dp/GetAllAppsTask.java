/*
 * Runs the installed-app query on a background thread and keeps only the packages the package
 * manager can give a launch intent for. It then delivers the list on the main thread to the
 * activity's callback. The activity reference is held for the whole life of the task.
 */
package com.ixdetix.wifi.auto.dp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the installed apps that can be launched, off the main thread, and hands them to
 * AppListActivity.callBackDataFromAsynctask.
 */
public class GetAllAppsTask extends AsyncTask<Void, Void, List<ApplicationInfo>> {

    private AppListActivity activity;
    private PackageManager packageManager;

    public GetAllAppsTask(AppListActivity activity, List<ApplicationInfo> applicationInfos, PackageManager packageManager) {
        this.activity = activity;
        this.packageManager = packageManager;
    }

    @Override
    protected List<ApplicationInfo> doInBackground(Void... params) {
        List<ApplicationInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            // Packages with no launchable activity, such as libraries, get a null intent here and
            // are dropped.
            if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                apps.add(info);
            }
        }
        return apps;
    }

    @Override
    protected void onPostExecute(List<ApplicationInfo> result) {
        // onPostExecute runs on the main thread, so the callback may touch views directly.
        activity.callBackDataFromAsynctask(result);
    }
}
