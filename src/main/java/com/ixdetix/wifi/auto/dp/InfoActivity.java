/*
 * Static screen that only shows the activity_info layout and has no logic of its own.
 */
package com.ixdetix.wifi.auto.dp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Says how the Wi-Fi rules work.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
