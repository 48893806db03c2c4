/*
 * Stores the cloud server IP address in tbl_cloud_info, which is meant to hold one row. The
 * constructor opens a writable database at once, updateData either rewrites or inserts the
 * address, getIpAddress reads it back, and Close releases the handle.
 */
package com.belrobex.smarthome.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrobex.smarthome.Global;

public class CloudHelper {
	private SQLiteDatabase db;
	private SMDBOpenHelper localDBHelper = null;

	public CloudHelper(Context context) {
		localDBHelper = new SMDBOpenHelper(context, Global.Constant.SQLite.NAME, null, Global.Constant.SQLite.VERSION);
		db = localDBHelper.getWritableDatabase();
	}

	/**
	 *  更新记录信息
	 */
	public void updateData(String ipAddress) {
		// Changing the address in place rather than inserting again keeps a single row, which is
		// the one getIpAddress reads.
		if(isExist())
		{
			ContentValues cvs = new ContentValues();
			cvs.put("ipAddress", ipAddress);
			db.update("tbl_cloud_info", cvs, "", new String[]{});
		}
		else
		{
			String sql = "insert into tbl_cloud_info(ipAddress) values(?)";
			db.execSQL(sql, new Object[]{String.valueOf(ipAddress)});
		}
	}
	
	/**
	 * 表中是否有记录
	 * */
	private boolean isExist()
	{
		// count(column) counts only non-null values; the schema declares ipAddress not null, so
		// this equals the row count.
		String sql = "select count(ipAddress) from tbl_cloud_info";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count>0;
	}
	
	/**
	 * 获得表中记录的IP地址
	 * */
	public String getIpAddress()
	{
		// Returned unchanged when the table has no rows.
		String ipAddress = "";
		String sql = "select ipAddress from tbl_cloud_info";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToFirst())
		{
			ipAddress = cursor.getString(cursor.getColumnIndex("ipAddress"));
		}
		cursor.close();
		return ipAddress;
	}
	
	/**
	 * The helper is closed before the database handle, and any exception is only printed.
	 */
	public void Close() {
		try {
			if(localDBHelper != null){
				localDBHelper.close();
			}
			if(db != null){
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
