/*
 * Maps LightControl objects to rows in tbl_lights, using the MAC string as the lookup key. Each
 * instance opens its own writable database when it is constructed, through field initializers that
 * use the global application context. The caller must call close when finished. Reads return
 * either a Model snapshot or single values, with null or -1 when no row matches the MAC.
 */
package com.belrobex.smarthome.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrobex.smarthome.Global;
import com.belrobex.smarthome.controls.LightControl;
import com.belrobex.smarthome.utils.Convert;
import com.belrobex.smarthome.utils.LogHelper;

public class LightHelper {
	/**
	 * The field initializers run in declaration order, so the context exists before the helper and
	 * the helper before the database.
	 */
	Context context = Global.getInstance().getContext();
	SMDBOpenHelper sqlHelper = new SMDBOpenHelper(context, Global.Constant.SQLite.NAME,
			null, Global.Constant.SQLite.VERSION);
	SQLiteDatabase db = sqlHelper.getWritableDatabase();

	public LightHelper() {

	}

	public long insert(LightControl lc) {
		ContentValues cvs = new ContentValues();

		cvs.put("number", lc.getNumber());
		cvs.put("mac", lc.getMacString());
		cvs.put("pos_x", lc.getX());
		cvs.put("pos_y", lc.getY());
		cvs.put("color", lc.getColor());
		cvs.put("level", lc.getLevel());
		// The boolean is stored as an integer column and turned back into a boolean in get.
		cvs.put("ison", Convert.toInt32(lc.isOn()));

		return db.insert("tbl_lights", null, cvs);
	}

	/**
	 * The row is matched on the MAC string alone. The return value is the number of rows changed,
	 * so 0 means the light was never inserted.
	 */
	public int update(LightControl lc) {
		ContentValues cvs = new ContentValues();

		cvs.put("number", lc.getNumber());
		cvs.put("mac", lc.getMacString());
		cvs.put("pos_x", lc.getX());
		cvs.put("pos_y", lc.getY());
		cvs.put("color", lc.getColor());
		cvs.put("level", lc.getLevel());
		cvs.put("ison", Convert.toInt32(lc.isOn()));

		return db.update("tbl_lights", cvs, "mac = ?",
				new String[] { lc.getMacString() });
	}

	public void update_light_state(int ison, String mac) {
		String sql = "update tbl_lights set ison=? where mac=?";
		db.execSQL(sql, new Object[] { ison, mac });
	}

	/**
	 * count(*) always returns one row, so moveToFirst needs no check here.
	 */
	public boolean contains(LightControl lc) {
		String sql = "select count(*) from tbl_lights where mac = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(lc.getMacString()) });

		cursor.moveToFirst();
		long cnt = cursor.getLong(0);

		cursor.close();
		return cnt > 0;
	}

	public long getCount() {
		String sql = "select count(*) from tbl_lights";
		Cursor cursor = db.rawQuery(sql, null);

		cursor.moveToFirst();
		long cnt = cursor.getLong(0);

		cursor.close();
		return cnt;
	}

	/**
	 * Returns -1 when no row has this MAC.
	 */
	public int getNumber(LightControl lc) {
		String sql = "select * from tbl_lights where mac = ?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(lc.getMacString()) });
		int number = -1;

		if (cursor.moveToFirst()) {
			int idx = cursor.getColumnIndex("number");
			number = cursor.getInt(idx);
		}

		cursor.close();
		return number;
	}

	/**
	 * Returns null when the MAC is absent.
	 */
	public Model get(String mac) {
		Model model = null;

		String sql = "select * from tbl_lights where mac = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(mac) });

		if (cursor.moveToFirst()) {
			model = new Model();
			model.Color = cursor.getInt(cursor.getColumnIndex("color"));
			model.Mac = cursor.getString(cursor.getColumnIndex("mac"));
			model.Number = cursor.getInt(cursor.getColumnIndex("number"));
			model.X = cursor.getFloat(cursor.getColumnIndex("pos_x"));
			model.Y = cursor.getFloat(cursor.getColumnIndex("pos_y"));
			// The level is cut to its low 8 bits and kept as a signed byte. For example, a stored
			// 200 becomes (byte)200, which is -56, so readers must mask with 0xff again to get
			// 0..255.
			model.Level = (byte) (cursor.getInt(cursor.getColumnIndex("level")) & 0xff);
			model.isOn = Convert.toBoolean(cursor.getInt(cursor.getColumnIndex("ison")));
		}

		cursor.close();

		return model;
	}

	/**
	 * Writes a header line and then each row's columns, separated by spaces, to the debug log.
	 * Nothing is logged for an empty table.
	 */
	public void dump() {
		String sql = "select * from tbl_lights";
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			LogHelper.d("table: tbl_lights:");
			int colnum = 0;
			while (!cursor.isAfterLast()) {
				String str = "";
				colnum = cursor.getColumnCount();
				for (int i = 0; i < colnum; i++) {
					str += (cursor.getString(i) + " ");
				}
				LogHelper.d(str);

				cursor.moveToNext();
			}
		}

		cursor.close();
	}

	public void close() {
		sqlHelper.close();
		db.close();
	}

	/**
	 * A non-static inner class, so a new Model requires an existing LightHelper instance.
	 */
	public class Model {
		public int Number;
		public String Mac;
		public float X;
		public float Y;
		public int Color;
		public byte Level;
		public boolean isOn;
	}
}
