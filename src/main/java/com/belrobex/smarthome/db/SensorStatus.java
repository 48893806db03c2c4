/*
 * Saves one sensor status row per MAC in tbl_sensor_status: the sensor's hex MAC, its state as
 * text, and its enable flag for the Home security state. Each instance opens its own writable
 * database on construction, and close must be called afterwards. contains tells callers whether to
 * use insert or update for a sensor.
 */
package com.belrobex.smarthome.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrobex.smarthome.Global;
import com.belrobex.smarthome.controls.SensorControl;
import com.belrobex.smarthome.utils.Convert;

public class SensorStatus {
	Context context = Global.getInstance().getContext();
	SMDBOpenHelper sqlHelper = new SMDBOpenHelper(context, Global.Constant.SQLite.NAME, null, Global.Constant.SQLite.VERSION);
	SQLiteDatabase db = sqlHelper.getWritableDatabase();

	public SensorStatus() {

	}

	public long insert(SensorControl sc) {
		ContentValues cvs = new ContentValues();

		cvs.put("mac", Convert.byteToHexString(sc.getMac()));
		// The state is stored as the enum's toString text.
		cvs.put("state", sc.getState().toString());
		// Only the enable value for the Home security state is stored; other states are not
		// written to this table.
		cvs.put("enable", sc.getEnable(SensorControl.SecurityState.Home));

		return db.insert("tbl_sensor_status", null, cvs);
	}

	public int update(SensorControl sc) {
		ContentValues cvs = new ContentValues();

		cvs.put("mac", Convert.byteToHexString(sc.getMac()));
		cvs.put("state", sc.getState().toString());
		cvs.put("enable", sc.getEnable(SensorControl.SecurityState.Home));

		// The row is matched by the hex MAC. A result of 0 means no row exists yet, and insert is
		// needed.
		return db.update("tbl_sensor_status", cvs, "mac = ?", new String[] {Convert.byteToHexString(sc.getMac())});
	}

	public boolean contains(SensorControl sc) {
		String sql = "select count(*) from tbl_sensor_status where mac = ?";
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(Convert.byteToHexString(sc.getMac()))});

		cursor.moveToFirst();
		long cnt = cursor.getLong(0);

		cursor.close();
		return cnt > 0;
	}

	public void close() {
		sqlHelper.close();
		db.close();
	}
}
