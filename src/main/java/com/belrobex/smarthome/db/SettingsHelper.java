/*
 * Stores app settings as key, value and mask rows in tbl_settings. The firstStartup flag is kept
 * per Wi-Fi network by writing the current BSSID from Global.WifiMgr into mask. radbtnpos uses its
 * own key name as mask and is looked up by key alone, so one value is shared across networks. Each
 * setter first checks whether a row exists and then either updates it or inserts a new one. The
 * handle opened in the constructor is shared by all methods until close.
 */
package com.belrobex.smarthome.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrobex.smarthome.Global;

public class SettingsHelper {
	Context context;
	SMDBOpenHelper sqlHelper;
	SQLiteDatabase db;
	
	public SettingsHelper() {
		this.context = Global.getInstance().getContext();
		this.sqlHelper = new SMDBOpenHelper(this.context, Global.Constant.SQLite.NAME, null, Global.Constant.SQLite.VERSION);
		this.db = this.sqlHelper.getWritableDatabase();
	}
	
	/**
	 * Returns true when no matching firstStartup row exists; with a BSSID only this network's row
	 * counts, so after setIsFirstStartup on network A the result on network B is still true, while
	 * a null BSSID makes any firstStartup row count.
	 */
	public boolean getIsFirstStartup() {
		String sql = "select count(*) from tbl_settings where key = \"firstStartup\"";
		String[] args = null;
		String bssid = Global.WifiMgr.getWifiBSSID();
		if (bssid != null) {
			sql += " and mask = ?";
			args = new String[] { bssid };
		}
		
		Cursor cursor = this.db.rawQuery(sql, args);
		
		cursor.moveToFirst();
		long cnt = cursor.getLong(0);
		cursor.close();
		
		return cnt > 0 ? false : true;
	}
	
	/**
	 * Returns -1 when the setting was never stored; the value is saved as text and read back with
	 * getInt.
	 */
	public int getRadBtnPos() {
		int pos = -1;

		String sql = "select * from tbl_settings where key = \"radbtnpos\"";
		
		Cursor cursor = this.db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			pos = cursor.getInt(cursor.getColumnIndex("value"));
		}
		cursor.close();

		return pos;
	}
	
	/**
	 * Returns the count of updated rows on the update path, or the new row id (-1 on failure) on
	 * the insert path.
	 */
	public long setRadBtnPos(int pos) {
		long result;
		
		// containsKey ignores mask, so any radbtnpos row leads to the update path.
		if (this.containsKey("radbtnpos")) {
			ContentValues cvs = new ContentValues();
			cvs.put("key", "radbtnpos");
			cvs.put("value", Integer.toString(pos));
			cvs.put("mask", "radbtnpos");
			
			result = this.db.update("tbl_settings", cvs, "key = ?", new String[] { "radbtnpos" });
		} else {
			ContentValues cvs = new ContentValues();
			cvs.put("key", "radbtnpos");
			cvs.put("value", Integer.toString(pos));
			cvs.put("mask", "radbtnpos");

			result = this.db.insert("tbl_settings", null, cvs);
		}
		
		return result;
	}
	
	public long setIsFirstStartup(boolean value) {
		long result;
		
		// contains matches both the key and the current BSSID, so each network gets its own
		// firstStartup row.
		if (this.contains("firstStartup")) {
			ContentValues cvs = new ContentValues();
			cvs.put("key", "firstStartup");
			cvs.put("value", Boolean.toString(value));
			cvs.put("mask", Global.WifiMgr.getWifiBSSID());
			
			result = this.db.update("tbl_settings", cvs, "mask = ?", new String[] { Global.WifiMgr.getWifiBSSID() });
		} else {
			ContentValues cvs = new ContentValues();
			cvs.put("key", "firstStartup");
			cvs.put("value", Boolean.toString(value));
			cvs.put("mask", Global.WifiMgr.getWifiBSSID());
			
			result = this.db.insert("tbl_settings", null, cvs);
		}
		
		return result;
	}
	
	/**
	 * A null BSSID is bound as the text "null" through String.valueOf, so the query runs but
	 * matches only rows whose mask is that text.
	 */
	public boolean contains(String key) {
		String sql = "select count(*) from tbl_settings where key = ? and mask = ?";
		
		Cursor cursor = this.db.rawQuery(sql, new String[] { String.valueOf(key), String.valueOf(Global.WifiMgr.getWifiBSSID()) });
		
		cursor.moveToFirst();
		long cnt = cursor.getLong(0);
		cursor.close();
		
		return cnt > 0 ? true : false;
	}
	
	public boolean containsKey(String key) {
		String sql = "select count(*) from tbl_settings where key = ?";
		
		Cursor cursor = this.db.rawQuery(sql, new String[] { String.valueOf(key) });
		
		cursor.moveToFirst();
		long cnt = cursor.getLong(0);
		cursor.close();
		
		return cnt > 0 ? true : false;
	}
	
	public void close() {
		this.sqlHelper.close();
		this.db.close();
	}

	/**
	 * Counts every row in tbl_settings, whatever its key, including the radbtnpos row.
	 */
	public long getGWCount() {

		String sql = "select count(*) from tbl_settings";

		Cursor cursor = this.db.rawQuery(sql, null);
		
		cursor.moveToFirst();
		long cnt = cursor.getLong(0);
		cursor.close();
		
		return cnt;
		
	}
}
