/*
 * Stores the app's settings in one private SharedPreferences file, with a getter and setter pair
 * for each setting. Each getter reads its key and falls back to a fixed default when the key is
 * absent. Booleans default to false, and strings default to a value chosen per key. Each setter
 * writes one key through a shared editor and commits at once, so a value is persisted before the
 * setter returns. Instances may be created freely, since every instance opens the same named file.
 */
package com.ixdetix.wifi.auto.dp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	/**
	 * Android keys the store by this name, so every reader must use the same string; a different
	 * name opens an empty store where every getter returns its default.
	 */
	private String PREFMANAGER_NAME = "FaceUnlockScreen";

	int APP_STA = 0;
	private String serviceonoff = "serviceonoff";// service
	private String on_device_unlock = "on_device_unlock";
	private String off_device_unlock = "off_device_unlock";
	private String on_battery_status = "on_battery_status";
	private String off_battery_status = "off_battery_status";
	private String on_switch_Everyday = "on_switch_Everyday";
	private String on_switch_time = "on_switch_time";
	private String off_switch_time = "off_switch_time";
	private String off_switch_Everyday = "off_switch_Everyday";
	private String off_switch_battery_low = "off_switch_battery_low";
	private String on_app_lunch = "on_app_lunch";
	private String off_app_lunch = "off_app_lunch";
	private String wifi_unable = "wifi_unable";
	private String notification = "notification";//通知栏 notification
	
	private String wifi_name = "wifi_name";
	private String wifi_st = "wifi_st";
	private String wifi_et = "wifi_et";
	private String wifi_ip = "wifi_ip";
	private String wifi_dns = "wifi_dns";
	private String wifi_strength = "wifi_strength";
	
	SharedPreferences pref;
	/**
	 * One editor is created per instance and reused by every setter, and each setter commits its
	 * own single change, so nothing stays pending between calls.
	 */
	SharedPreferences.Editor editor;

	/**
	 * The lint warning is silenced because edit() is called here without a commit; the commits
	 * happen in the setters.
	 */
	@SuppressLint("CommitPrefEdits")
	public Preferences(Context cnt) {
		pref = cnt.getSharedPreferences(PREFMANAGER_NAME, Context.MODE_PRIVATE);
		editor = pref.edit();
	}
    
	public boolean getserviceonoff() {
		return pref.getBoolean(serviceonoff, false);
	}

	public void setserviceonoff(boolean on) {
		editor.putBoolean(serviceonoff, on);
		// commit writes to disk synchronously on the calling thread, and its boolean result is
		// discarded here and in every other setter.
		editor.commit();
	}

	public boolean geton_device_unlock() {
		return pref.getBoolean(on_device_unlock, false);
	}

	public void seton_device_unlock(boolean on) {
		editor.putBoolean(on_device_unlock, on);
		editor.commit();
	}

	public boolean getoff_device_unlock() {
		return pref.getBoolean(off_device_unlock, false);
	}

	public void setoff_device_unlock(boolean on) {
		editor.putBoolean(off_device_unlock, on);
		editor.commit();
	}

	public String geton_battery_status() {
		return pref.getString(on_battery_status, "");
	}

	public void seton_battery_status(String status) {
		editor.putString(on_battery_status, status);
		editor.commit();
	}

	public String getoff_battery_status() {
		return pref.getString(off_battery_status, "");
	}

	public void setoff_battery_status(String status) {
		editor.putString(off_battery_status, status);
		editor.commit();
	}

	public String geton_switch_Everyday() {
		return pref.getString(on_switch_Everyday, "");
	}

	public void seton_switch_Everyday(String status) {
		editor.putString(on_switch_Everyday, status);
		editor.commit();
	}
	
	public String geton_switch_time() {
		// Times are kept as plain text; this default and 23:00 use an unpadded hour such as 6:00,
		// while the Wifi_st and Wifi_et defaults are written as 00:00.
		return pref.getString(on_switch_time, "6:00");
	}

	public void seton_switch_time(String time) {
		editor.putString(on_switch_time, time);
		editor.commit();
	}
	
	public String getoff_switch_time() {
		return pref.getString(off_switch_time, "23:00");
	}

	public void setoff_switch_time(String time) {
		editor.putString(off_switch_time, time);
		editor.commit();
	}
	
	public String getoff_switch_Everyday() {
		return pref.getString(off_switch_Everyday, "");
	}

	public void setoff_switch_Everyday(String status) {
		editor.putString(off_switch_Everyday, status);
		editor.commit();
	}

	public String getoff_switch_battery_low() {
		//低于多少电量 关闭WiFi
		return pref.getString(off_switch_battery_low, "false_10");
	}

	public void setoff_switch_battery_low(String status) {
		editor.putString(off_switch_battery_low, status);
		editor.commit();
	}
	
	public boolean geton_app_lunch() {
		return pref.getBoolean(on_app_lunch, false);
	}

	public void seton_app_lunch(boolean on) {
		editor.putBoolean(on_app_lunch, on);
		editor.commit();
	}
	public boolean getoff_app_lunch() {
		return pref.getBoolean(off_app_lunch, false);
	}

	public void setoff_app_lunch(boolean on) {
		editor.putBoolean(off_app_lunch, on);
		editor.commit();
	}
	
	public String getwifi_unable() {
		// Unlike the boolean settings, this state is a string, and it reads as "off" until
		// something is stored.
		return pref.getString(wifi_unable, "off");
	}

	public void setwifi_unable(String state) {
		editor.putString(wifi_unable, state);
		editor.commit();
	}
	
	/**
	 * This pair reads and writes the key "notification", so the off prefix in the method names has
	 * no matching key prefix.
	 */
	public boolean getoff_notification() {
		return pref.getBoolean(notification, false);
	}

	public void setoff_notification(boolean on) {
		editor.putBoolean(notification, on);
		editor.commit();
	}
	public String getWifi_Name() {
		return pref.getString(wifi_name, "Wifi");
	}

	public void setWifi_Name(String name) {
		editor.putString(wifi_name, name);
		editor.commit();
	}
	public String getWifi_st() {
		return pref.getString(wifi_st, "00:00");
	}

	public void setWifi_st(String st) {
		editor.putString(wifi_st, st);
		editor.commit();
	}
	public String getWifi_et() {
		return pref.getString(wifi_et, "00:00");
	}

	public void setWifi_et(String et) {
		editor.putString(wifi_et, et);
		editor.commit();
	}
	
	public String getWifi_ip() {
		return pref.getString(wifi_ip, "000.0.00");
	}

	public void setWifi_ip(String ip) {
		editor.putString(wifi_ip, ip);
		editor.commit();
	}
	public String getWifi_dns() {
		return pref.getString(wifi_dns, "00.00.0");
	}

	public void setWifi_dns(String dns) {
		editor.putString(wifi_dns, dns);
		editor.commit();
	}
	public String getWifi_strength() {
		return pref.getString(wifi_strength, "Wifi");
	}

	public void setWifi_strength(String strength) {
		editor.putString(wifi_strength, strength);
		editor.commit();
	}
}
