/*
 * Shows stored session records as RecyclerView rows, binding six text fields of each
 * CustomeListClass to the matching TextViews. The adapter keeps the list it was given, so row
 * count and contents follow that list's current state whenever the view rebinds.
 */
package com.ixdetix.wifi.auto.dp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ChatRecyclerViewAdapter extends RecyclerView.Adapter<ChatRecyclerViewAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<CustomeListClass> sessions;
    Context mctx;
DBHelper db;
    // data is passed into the constructor
    ChatRecyclerViewAdapter(Context context, ArrayList<CustomeListClass> data) {
        this.mInflater = LayoutInflater.from(context);
        this.sessions = data;
        mctx = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.chat_view_row, parent, false);
        db = new DBHelper(mctx);
        return new ViewHolder(view);
    }

    // binds the data to the TextViews in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All six fields are set on every bind, so a recycled row never keeps text from its
        // previous position. Fields left at their empty-string defaults show as blank.
        String name = sessions.get(position).NAME;
        String strength = sessions.get(position).STRENGTH;
        String st_time = sessions.get(position).START_TIME;
        String et_time = sessions.get(position).END_TIME;
        String ip_address = sessions.get(position).IP_ADDRESS;
        String dns_id = sessions.get(position).DNS_ID;
        holder.hos_name.setText(name);
        holder.strength.setText(strength);
        holder.hos_st.setText(st_time);
        holder.hos_et.setText(et_time);
        holder.dns_id.setText(dns_id);
        holder.ip_address.setText(ip_address);

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Reads the live size of the shared list, so the adapter must be notified after that list
        // changes.
        return sessions.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView hos_name, strength;
        TextView hos_st, hos_et, dns_id, ip_address;
        /**
         * Finds the row's six TextViews once for each holder created.
         */
        ViewHolder(View itemView) {
            super(itemView);
            hos_name = itemView.findViewById(R.id.hos_name);
            strength = itemView.findViewById(R.id.strength);
            hos_st = itemView.findViewById(R.id.hos_st);
            hos_et = itemView.findViewById(R.id.hos_et);
            ip_address = itemView.findViewById(R.id.ip_address);
            dns_id = itemView.findViewById(R.id.dns_id);

        }


    }

}
