/*
 * Stores per-package on/off flags and text-valued session statistics in a local SQLite database
 * with three tables: a main package table, a parallel table with _OFF column names, and a
 * statistic table. Each data method gets its own readable or writable database from the helper,
 * builds ContentValues or a parameterized query, and returns an insert row id, an existence
 * boolean, or a list of CustomeListClass rows. Existence checks only count matching rows and close
 * the cursor before returning. Any schema version change drops all three tables and recreates
 * them, so stored rows do not survive an upgrade.
 */
package com.ixdetix.wifi.auto.dp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	private SQLiteDatabase db;
	
	private static final String Database_name = "wifi_auto.db";
	private static final String Table_name = "wifiauto";
	private static final String Table_name_OFF = "wifiauto_OFF";
	private static final String Table_name_statistic = "statistic";

	
	/**
	 * Columns of the main table; the package column has no unique constraint, so the same package
	 * can appear in several rows.
	 */
	String KEY_ROW_ID = "ID";
	String KEY_PACKAGE = "pkg";
	String KEY_OnOff = "OnOff";
	String CREATE_EVENT_TABLE = 
			"create table " + Table_name + " ("
			+ KEY_ROW_ID +" integer primary key autoincrement, "
			+ KEY_PACKAGE + " TEXT, "
			+ KEY_OnOff + " TEXT"
			+ ");";
	
	
	/**
	 * Same layout as the main table but with _OFF suffixed names, so the two tables can be queried
	 * separately with identical logic.
	 */
	String KEY_ROW_ID_OFF = "ID_OFF";
	String KEY_PACKAGE_OFF = "pkg_OFF";
	String KEY_OnOff_OFF = "OnOff_OFF";
	String CREATE_EVENT_TABLE_OFF = 
			"create table " + Table_name_OFF + " ("
			+ KEY_ROW_ID_OFF +" integer primary key autoincrement, "
			+ KEY_PACKAGE_OFF + " TEXT, "
			+ KEY_OnOff_OFF + " TEXT"
			+ ");";
	


	
	/**
	 * Column names differ from the field names, for example KEY_IP_ADDRESS is CONNECTED_DEVICES_NO
	 * and KEY_STRENGTH is USAGE_DATA; all values are stored as TEXT.
	 */
	String KEY_ROW_ID_STATISTIC = "ID";
	String KEY_NAME = "NAME";
	String KEY_START_TIME = "START_TIME";
	String KEY_END_TIME = "END_TIME";
	String KEY_IP_ADDRESS = "CONNECTED_DEVICES_NO";
	String KEY_DNS_ID = "CONNECTED_DEVICES_LIST";
	String KEY_STRENGTH = "USAGE_DATA";

	String CREATE_STATISTIC_TABLE = 
			"create table " + Table_name_statistic + " ("
			+ KEY_ROW_ID_STATISTIC +" integer primary key autoincrement, "
			+ KEY_NAME + " TEXT, "
			+ KEY_START_TIME + " TEXT, "
			+ KEY_END_TIME + " TEXT, "
			+ KEY_IP_ADDRESS + " TEXT, "
			+ KEY_DNS_ID + " TEXT, "
			+ KEY_STRENGTH + " TEXT"
			+ ");";

	
	/**
	 * Scratch holder reused by getlist; each loop pass assigns a fresh instance, so list entries
	 * are distinct objects.
	 */
	CustomeListClass customelistclass;

	
	public DBHelper(Context context) {
		// Version 2 is what triggers onUpgrade on databases created at a lower version; the null
		// factory means the default cursor is used.
		super(context, Database_name, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_EVENT_TABLE);
		db.execSQL(CREATE_EVENT_TABLE_OFF);		
		db.execSQL(CREATE_STATISTIC_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table regardless of oldVersion, then rebuilds the empty schema through
		// onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + Table_name);
		db.execSQL("DROP TABLE IF EXISTS " + Table_name_OFF);
		db.execSQL("DROP TABLE IF EXISTS " + Table_name_statistic);
		onCreate(db);
	}




	
	/**
	 * Returns the new row id cast to int, or -1 if the insert fails; nothing here prevents a
	 * second row for the same package.
	 */
	public int addDataItem(String packageName, String onOff)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(KEY_PACKAGE, packageName);
		cv.put(KEY_OnOff, onOff);
		return (int) db.insert(Table_name, null, cv);
	}
	
	/**
	 * Rewrites every row whose package matches; if none match, no row is created and the updated
	 * count is discarded. A null package becomes the text "null" through String.valueOf.
	 */
	public void UpdateDATAItem(String packageName, String onOff)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(KEY_PACKAGE, packageName);
		cv.put(KEY_OnOff, onOff);	
		String whereClause = KEY_PACKAGE+"=?";			
		db.update(Table_name, cv, whereClause, new String[]{String.valueOf(packageName)});		
	}
	
	public int addDataItem_OFF(String packageName, String onOff)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(KEY_PACKAGE_OFF, packageName);
		cv.put(KEY_OnOff_OFF, onOff);
		return (int) db.insert(Table_name_OFF, null, cv);
	}	
	
	
	public void UpdateDATAItem_OFF(String packageName, String onOff)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(KEY_PACKAGE_OFF, packageName);
		cv.put(KEY_OnOff_OFF, onOff);	
		String whereClause = KEY_PACKAGE_OFF+"=?";			
		db.update(Table_name_OFF, cv, whereClause, new String[]{String.valueOf(packageName)});		
	}	
	
	/**
	 * Clears only the main table; the _OFF and statistic tables keep their rows.
	 */
	public void deleteAllData()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ Table_name);
	}
	
	/**
	 * True when at least one row matches both package and on/off value; TEXT comparison is
	 * case-sensitive, so "On" does not match "on".
	 */
	public boolean CheckExist(String package_name, String onoff)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM "+Table_name+" WHERE "+KEY_PACKAGE+"=? AND "
		+ KEY_OnOff+"=?";
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(package_name), String.valueOf(onoff)});
		if(cursor != null && cursor.getCount()!=0 )
		{
			cursor.close();
			return true;
		}
		else
		{
			if (cursor != null) cursor.close();
			return false;
		}
	}	
	
	/**
	 * Checks for any row flagged with the lowercase literal 'on', whatever its package.
	 */
	public boolean CheckExist_any_one()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM "+Table_name+" WHERE "+KEY_OnOff+"="+"'on'";
		Cursor cursor = db.rawQuery(query, null);
		if(cursor != null && cursor.getCount()!=0 )
		{
			cursor.close();
			return true;
		}
		else
		{
			if (cursor != null) cursor.close();
			return false;
		}
	}
		
	/**
	 * Same as CheckExist with the on/off value fixed to 'on'.
	 */
	public boolean CheckExist_in_on(String package_name)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM "+Table_name+" WHERE "+KEY_PACKAGE+"=? AND "
		+ KEY_OnOff+"='on'";
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(package_name)});
		if(cursor != null && cursor.getCount()!=0 )
		{
			cursor.close();
			return true;
		}
		else
		{
			if (cursor != null) cursor.close();
			return false;
		}
	}	
	
	/**
	 * Mirror of CheckExist against the _OFF table.
	 */
	public boolean CheckExist_OFF(String package_name, String onoff)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM "+Table_name_OFF+" WHERE "+KEY_PACKAGE_OFF+"=? AND "
		+ KEY_OnOff_OFF+"=?";
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(package_name), String.valueOf(onoff)});
		if(cursor != null && cursor.getCount()!=0 )
		{
			cursor.close();
			return true;
		}
		else
		{
			if (cursor != null) cursor.close();
			return false;
		}
	}
	

	/**
	 * Mirror of CheckExist_any_one against the _OFF table.
	 */
	public boolean CheckExist_any_one_OFF()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM "+Table_name_OFF+" WHERE "+KEY_OnOff_OFF+"="+"'on'";
		Cursor cursor = db.rawQuery(query, null);
		if(cursor != null && cursor.getCount()!=0 )
		{
			cursor.close();
			return true;
		}
		else
		{
			if (cursor != null) cursor.close();
			return false;
		}
	}	
	
	/**
	 * Mirror of CheckExist_in_on against the _OFF table.
	 */
	public boolean CheckExist_in_OFF(String package_name)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM "+Table_name_OFF+" WHERE "+KEY_PACKAGE_OFF+"=? AND "
		+ KEY_OnOff_OFF+"='on'";
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(package_name)});
		if(cursor != null && cursor.getCount()!=0 )
		{
			cursor.close();
			return true;
		}
		else
		{
			if (cursor != null) cursor.close();
			return false;
		}
	}	
	
	/**
	 * Overload chosen by arity: six arguments write a statistic row, two arguments write the main
	 * table.
	 */
	public int addDataItem(String name, String start_time, String end_time, String ip_address, String dns_id, String strength)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(KEY_NAME, name);
		cv.put(KEY_START_TIME, start_time);
		cv.put(KEY_END_TIME, end_time);
		cv.put(KEY_IP_ADDRESS, ip_address);
		cv.put(KEY_DNS_ID, dns_id);
		cv.put(KEY_STRENGTH, strength);

		return (int) db.insert(Table_name_statistic, null, cv);	
		
	}
	
	/**
	 * Clears only the statistic table.
	 */
	public void deleteAllData_statistic()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+ Table_name_statistic);
	}
	
	/**
	 * Copies every statistic row into a CustomeListClass, in the order SQLite returns them, into a
	 * raw List.
	 */
	public List getlist()
	{

		List mlist = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		String query_statistic = "SELECT * FROM " + Table_name_statistic;
		Cursor cursor = db.rawQuery(query_statistic, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {  
			    if (cursor.moveToFirst()) {

		            do {
						customelistclass = new CustomeListClass();
						// KEY_ROW_ID is "ID", the same string as KEY_ROW_ID_STATISTIC, so it
						// resolves to the statistic table's id column.
						customelistclass.row_id = String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_ROW_ID)));
		                customelistclass.NAME = cursor.getString(cursor.getColumnIndex(KEY_NAME));
		                customelistclass.START_TIME = cursor.getString(cursor.getColumnIndex(KEY_START_TIME));
	                customelistclass.END_TIME = cursor.getString(cursor.getColumnIndex(KEY_END_TIME));
						customelistclass.IP_ADDRESS = cursor
								.getString(cursor
										.getColumnIndex(KEY_IP_ADDRESS));
						customelistclass.DNS_ID = cursor
								.getString(cursor.getColumnIndex(KEY_DNS_ID));
						customelistclass.STRENGTH = cursor
								.getString(cursor.getColumnIndex(KEY_STRENGTH));
		                
	                mlist.add(customelistclass);

		            } while (cursor.moveToNext());        
			        }
			    } else { // the table has no rows
			        // Reached when the table has no rows; the method then returns an empty list
			        // rather than null.
			        Log.e("Cursor ::", "Cursor null...");
			    }
			// Closing after the loop is fine because all values were already copied into the list
			// objects.
			cursor.close();
		}	
		return mlist;
	}

	
}
