/*
 * Records sensor trigger events in tbl_sensor_triggers and reads back the most recent ones. Each
 * instance opens its own writable database on construction and must be closed. Insertion order
 * stands in for time, since the lists are sorted by the autoincrement id in descending order
 * rather than by the date text.
 */
package com.belrobex.smarthome.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrobex.smarthome.Global;

import java.util.ArrayList;
import java.util.List;

public class SensorTriggersHelper {
	Context context = Global.getInstance().getContext();
	SMDBOpenHelper sqlHelper = new SMDBOpenHelper(context, Global.Constant.SQLite.NAME,
			null, Global.Constant.SQLite.VERSION);
	SQLiteDatabase db = sqlHelper.getWritableDatabase();

	public SensorTriggersHelper() {

	}

	public long insert(Model model) {
		ContentValues cvs = new ContentValues();

		cvs.put("mac", model.mac);
		cvs.put("triggerDate", model.triggerDate);
		cvs.put("type", model.type);
		cvs.put("alertType", model.alertType);
		cvs.put("deviceState", model.deviceState);
		cvs.put("triggerDate", model.triggerDate);

		return db.insert("tbl_sensor_triggers", null, cvs);
	}

	/**
	 * Only mac, triggerDate and type are written, to every row with this MAC. Because triggers are
	 * stored as many rows per MAC, this overwrites all of that sensor's history at once.
	 */
	public int update(Model model) {
		ContentValues cvs = new ContentValues();

		cvs.put("mac", model.mac);
		cvs.put("triggerDate", model.triggerDate);
		cvs.put("type", model.type);

		return db.update("tbl_sensor_triggers", cvs, "mac = ?",
				new String[] { model.mac });
	}

	public boolean contains(String mac) {
		String sql = "select count(*) from tbl_sensor_triggers where mac = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(mac) });

		cursor.moveToFirst();
		long cnt = cursor.getLong(0);

		cursor.close();
		return cnt > 0;
	}

	/**
	 * Returns up to size rows, newest first. For example, with size 20 and 50 stored rows, the
	 * rows with the 20 highest ids come back. size is joined into the SQL as an integer.
	 */
	public List<Model> getTriggersList(int size) {
		String sql = "select * from tbl_sensor_triggers order by id desc limit 0, "
				+ size;
		Cursor cursor = db.rawQuery(sql, null);
		List<Model> list = new ArrayList<Model>();

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				// Only mac, triggerDate and type are read back, so alertType and deviceState keep
				// their default value of 0 in returned models.
				Model model = new Model();

				int idx = cursor.getColumnIndex("mac");
				model.mac = cursor.getString(idx);

				idx = cursor.getColumnIndex("triggerDate");
				model.triggerDate = cursor.getString(idx);

				idx = cursor.getColumnIndex("type");
				model.type = cursor.getInt(idx);

				list.add(model);

				cursor.moveToNext();
			}
		}
		cursor.close();

		return list;
	}

	/**
	 * Same as the one-argument version, but filtered to a single sensor and trigger type. type and
	 * size are joined into the SQL as integers, and mac is passed as a bound parameter.
	 */
	public List<Model> getTriggersList(int type, String mac, int size) {
		String sql = "select * from tbl_sensor_triggers where type = " + type
				+ " and mac=? order by id desc limit 0, " + size;
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(mac) });
		List<Model> list = new ArrayList<Model>();

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Model model = new Model();

				int idx = cursor.getColumnIndex("mac");
				model.mac = cursor.getString(idx);

				idx = cursor.getColumnIndex("triggerDate");
				model.triggerDate = cursor.getString(idx);

				idx = cursor.getColumnIndex("type");
				model.type = cursor.getInt(idx);

				list.add(model);

				cursor.moveToNext();
			}
		}
		cursor.close();

		return list;
	}

	public void close() {
		sqlHelper.close();
		db.close();
	}

	/**
	 * A non-static inner class, so instances need an existing SensorTriggersHelper.
	 */
	public class Model {
		public String mac;
		public String triggerDate;
		public int type;
		public int alertType;
		public int deviceState;
	}
}
