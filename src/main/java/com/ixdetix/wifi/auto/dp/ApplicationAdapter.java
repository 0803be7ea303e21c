/*
 * Binds installed apps to list rows and lets the user tick each app for one of two task lists kept
 * through DBHelper. The fromon flag, fixed at construction, picks the DBHelper methods every row
 * uses: the on-task methods when true, the _OFF variants when false. Each row shows a tick for
 * apps already in the current list and a deselect_rel layer for apps already chosen in the other
 * list. Tapping a row toggles both its database entry and its tick. AppsFilter narrows the shown
 * list by label, while allApps keeps the full set.
 */
package com.ixdetix.wifi.auto.dp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.ArrayList;
import java.util.List;

public class ApplicationAdapter extends ArrayAdapter<ApplicationInfo> {
    private List<ApplicationInfo> appsList;
    private PackageManager pm;
    private AppListActivity activity;
    /**
     * getView replaces this with a new DBHelper on every call. The row click handlers read this
     * field, so they use whichever instance was created most recently.
     */
    DBHelper db;
    boolean fromon=false;
    /**
     * allApps is the unfiltered source, and appsList is what is shown. Both start as the
     * same instance, and filtering replaces only appsList.
     */
    private List<ApplicationInfo> allApps;
    private AppsFilter filter;

    public ApplicationAdapter(AppListActivity context, int textViewResourceId, List<ApplicationInfo> appsList, boolean fromon) {
        super(context, textViewResourceId, appsList);
        this.activity = context;
        this.appsList = appsList;
        this.allApps = appsList;
        this.fromon = fromon;
        pm = context.getPackageManager();
    }
    /**
     * getCount, getItem and getItemId read appsList rather than the superclass's own list, so the
     * rows follow whatever the filter last published.
     */
    @Override
    public int getCount() {
        return appsList.size();
    }
    @Override
    public ApplicationInfo getItem(int position) {
        return appsList.get(position);
    }
    /**
     * Returns appsList.indexOf of the item at position. This equals position unless an equal item
     * appears earlier in the list.
     */
    @Override
    public long getItemId(int position) {
        return appsList.indexOf(getItem(position));
    }

    /** @noinspection ALL*/
    public Filter getFilter() {

        // Created on first request and reused afterwards, so repeated calls return the same
        // AppsFilter.
        if (filter == null) {
            filter = new ApplicationAdapter.AppsFilter();
        }

        return filter;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        // Only a new row is inflated and has its views looked up. A recycled row gets its
        // ViewHolder back from the view's tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_listview, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.appName.setText(getItem(position).loadLabel(pm));
        holder.appPackage.setText(getItem(position).packageName);
        holder.icon.setImageDrawable(getItem(position).loadIcon(pm));
        // In on mode, the tick follows CheckExist(package, "on") and the overlay follows
        // CheckExist_in_OFF. In off mode, they follow CheckExist_OFF and CheckExist_in_on instead,
        // so an app picked for one task shows as taken in the other.
        if(fromon)
        {
             db = new DBHelper(activity);
            if(db.CheckExist(appsList.get(position).packageName,"on")) {
                holder.donecheckbtn_dialog.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.donecheckbtn_dialog.setVisibility(View.GONE);
            }
            if(db.CheckExist_in_OFF(appsList.get(position).packageName))
            {
                holder.deselect_rel.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.deselect_rel.setVisibility(View.GONE);
            }
        }
        else
        {
            db = new DBHelper(activity);
            if(db.CheckExist_OFF(appsList.get(position).packageName,"on")) {

                holder.donecheckbtn_dialog.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.donecheckbtn_dialog.setVisibility(View.GONE);
            }  if(db.CheckExist_in_on(appsList.get(position).packageName))
            {
                holder.deselect_rel.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.deselect_rel.setVisibility(View.GONE);
            }
        }
        // Tapping the overlay only shows a toast that names the other task; it changes nothing in
        // the database.
        holder.deselect_rel.setTag(position);
        holder.deselect_rel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                       if(fromon)
                       {
                           MDToast.makeText(activity,"This App is already selected for wifi OFF Task",0,2).show();
                       }
                       else
                       {
                           MDToast.makeText(activity,"This App is already selected for wifi ON Task",0,2).show();
                       }
                    }
                }
        );
        // The position is stored on the view and read back on click, so the listener acts on the
        // position this recycled row was last bound to.
        holder.on_All_rel.setTag(position);
        final ViewHolder finalHolder = holder;
        holder.on_All_rel.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        final int pos = (int) v.getTag();

                        if(fromon)
                        {

                            // Toggle rule: an app already marked "on" is updated to "off" and its
                            // tick is hidden, and any other app is added as "on" and ticked. A tap
                            // after turning an app off therefore goes through addDataItem again
                            // rather than an update.
                            boolean status = db.CheckExist(appsList.get(pos).packageName,"on");
                            if (status) {
                                db.UpdateDATAItem(appsList.get(pos).packageName, "off");
                                finalHolder.donecheckbtn_dialog.setVisibility(View.GONE);
                            } else {

                                db.addDataItem(appsList.get(pos).packageName, "on");
                                finalHolder.donecheckbtn_dialog.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            // The same toggle, applied through the _OFF methods to the off-task
                            // list.
                            boolean status_off = db.CheckExist_OFF(appsList.get(pos).packageName,"on");
                            if (status_off) {
                                db.UpdateDATAItem_OFF(appsList.get(pos).packageName, "off");
                                finalHolder.donecheckbtn_dialog.setVisibility(View.GONE);
                            } else {

                                db.addDataItem_OFF(appsList.get(pos).packageName, "on");
                                finalHolder.donecheckbtn_dialog.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
        );

        return view;
    }
    private class AppsFilter extends Filter {

        /**
         * Keeps the apps whose upper-cased label contains the upper-cased constraint, always
         * scanning allApps so each search starts from the full set. For example, "ma" matches
         * "Maps" and "Gmail". A null or empty constraint returns allApps itself.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                List<ApplicationInfo> filterList = new ArrayList<ApplicationInfo>();
                for (int i = 0; i < allApps.size(); i++) {
                    if ((allApps.get(i).loadLabel(pm).toString()).toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(allApps.get(i));
                    }
                }
                result.count = filterList.size();
                result.values = filterList;
            } else {
                result.count = allApps.size();
                result.values = allApps;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both possible values are ArrayList instances here: the new filterList, or
            // allApps, which comes from AppListActivity.
            appsList = (ArrayList<ApplicationInfo>) results.values;
            notifyDataSetChanged();
        }
    }
    /** @noinspection ALL*/
    private class ViewHolder {
        private TextView appName, appPackage;
        private ImageView icon,donecheckbtn_dialog;
        private RelativeLayout on_All_rel,deselect_rel;

        /**
         * Looks up the six row views once per inflated row, so getView can rebind them without
         * searching again.
         */
        public ViewHolder(View v) {
            donecheckbtn_dialog=v.findViewById(R.id.donecheckbtn_dialog);
            icon = v.findViewById(R.id.icon);
            appName = v.findViewById(R.id.name);
            appPackage = v.findViewById(R.id.app_package);
            on_All_rel = v.findViewById(R.id.on_All_rel);
            deselect_rel = v.findViewById(R.id.deselect_rel);
        }
    }
}
