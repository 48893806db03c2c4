/*
 * Reads and writes sensor rows in the tbl_sensors table of the app's SQLite database, where the
 * mac column identifies each row. The constructor opens a writable handle through SMDBOpenHelper
 * with the context held by Global, and every method then shares that one handle, so close must be
 * the last call. Rows travel in and out as the inner Model. The list and count queries treat rows
 * of type 16 apart from all others, and setIsRead chains get and update into a read-modify-write
 * of one row.
 */
package com.belrobex.smarthome.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrobex.smarthome.Global;
import com.belrobex.smarthome.utils.Convert;
import com.belrobex.smarthome.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SensorsHelper {
	Context context;
	SMDBOpenHelper sqlHelper;
	SQLiteDatabase db;
	
	/**
	 * Row holder for one sensor; setIsRead stores isRead as 1 or 0, and type is narrowed to a byte
	 * when read back from the database.
	 */
	public class Model {
		public String name;
		public String mac;
		public String lastTriggerDate;
		public int isRead;
		public byte type;
	}
	
	/**
	 * Opens the database at construction, so each instance holds its own open helper and handle
	 * until close.
	 */
	public SensorsHelper() {
		this.context = Global.getInstance().getContext();
		this.sqlHelper = new SMDBOpenHelper(this.context, Global.Constant.SQLite.NAME, null, Global.Constant.SQLite.VERSION);
		this.db = this.sqlHelper.getWritableDatabase();
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public long insert(Model model) {
		ContentValues cvs = new ContentValues();
		cvs.put("name", model.name);
		cvs.put("mac", model.mac);
		cvs.put("lastTriggherDate", model.lastTriggerDate);
		cvs.put("isRead", model.isRead);
		cvs.put("type", model.type);
		
		return this.db.insert("tbl_sensors", null, cvs);
	}
	
	/**
	 * Rewrites all five columns of every row whose mac matches and returns how many rows changed,
	 * 0 when the mac is not stored.
	 */
	public int update(Model model) {
		ContentValues cvs = new ContentValues();
		cvs.put("name", model.name);
		cvs.put("mac", model.mac);
		cvs.put("lastTriggherDate", model.lastTriggerDate);
		cvs.put("isRead", model.isRead);
		cvs.put("type", model.type);
		
		return this.db.update("tbl_sensors", cvs, "mac = ?", new String[] { model.mac });
	}
	
	/**
	 * Same as update except that name is left out of the values, so the stored name of the row is
	 * kept.
	 */
	public int updateHistory(Model model) {
		ContentValues cvs = new ContentValues();
		cvs.put("mac", model.mac);
		cvs.put("lastTriggherDate", model.lastTriggerDate);
		cvs.put("isRead", model.isRead);
		cvs.put("type", model.type);
		
		return this.db.update("tbl_sensors", cvs, "mac = ?", new String[] { model.mac });
	}
	
	/**
	 * String.valueOf turns a null mac into the text "null", so the query still runs and simply
	 * finds no row.
	 */
	public boolean contains(String mac) {
		String sql = "select count(*) from tbl_sensors where mac = ?";
		
		Cursor cursor = this.db.rawQuery(sql, new String[] { String.valueOf(mac) });
		// count(*) always yields exactly one row, so the cursor needs no emptiness check before
		// reading column 0.
		cursor.moveToFirst();
		
		long cnt = cursor.getLong(0);
		cursor.close();
		
		return cnt > 0 ? true : false;
	}
	
	/**
	 * After this, any other call on the instance fails because the shared handle is closed.
	 */
	public void close() {
		this.sqlHelper.close();
		this.db.close();
	}
	
	/**
	 * Returns the name from the first matching row, or null when the mac is not stored.
	 */
	public String getName(String mac) {
		String name = null;
		String sql = "select * from tbl_sensors where mac = ?";

		Cursor cursor = this.db.rawQuery(sql, new String[] { String.valueOf(mac) });
		if (cursor.moveToFirst()) {
			int idx = cursor.getColumnIndex("name");
			name = cursor.getString(idx);
		}
		cursor.close();
		
		return name;
	}
	
	/**
	 * Returns null when no row matches; otherwise fills a new Model from the first matching row
	 * only.
	 */
	public Model get(String mac) {
		Model model = null;
		String sql = "select * from tbl_sensors  where mac = ?";
		
		Cursor cursor = this.db.rawQuery(sql, new String[] { String.valueOf(mac) });
		if (cursor.moveToFirst()) {
			model = new Model();
			
			int idx = cursor.getColumnIndex("name");
			model.name = cursor.getString(idx);
			idx = cursor.getColumnIndex("lastTriggherDate");
			model.lastTriggerDate = cursor.getString(idx);
			idx = cursor.getColumnIndex("mac");
			model.mac = cursor.getString(idx);
			idx = cursor.getColumnIndex("isRead");
			model.isRead = cursor.getInt(idx);
			idx = cursor.getColumnIndex("type");
			// The type column is read as an int and narrowed through Convert.toByte before the
			// type 16 comparisons elsewhere.
			model.type = Convert.toByte(cursor.getInt(idx));
			
			cursor.close();
		} else {
			cursor.close();
		}
		
		return model;
	}
	
	/**
	 * Rows come newest first by id, and the SQL limit is applied before the type 16 filter: with
	 * size 10 and 3 switches among the 10 newest rows, only 7 models are returned.
	 */
	public List<Model> getSensorList(int size) {
		// size is concatenated straight into the SQL text, so the value passed sets the limit as
		// written.
		String sql = "select * from tbl_sensors order by id desc limit 0, " + size;
		
		Cursor cursor = this.db.rawQuery(sql, null);
		
		List<Model> list= new ArrayList<Model>();
		
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Model model = new Model();
				int idx = cursor.getColumnIndex("name");
				model.name = cursor.getString(idx);
				idx = cursor.getColumnIndex("lastTriggherDate");
				model.lastTriggerDate = cursor.getString(idx);
				idx = cursor.getColumnIndex("mac");
				model.mac = cursor.getString(idx);
				idx = cursor.getColumnIndex("isRead");
				model.isRead = cursor.getInt(idx);
				idx = cursor.getColumnIndex("type");
				model.type = Convert.toByte(cursor.getInt(idx));
				
				// The cursor moves on before the filter check, so a skipped row still advances the
				// loop and cannot repeat forever.
				cursor.moveToNext();
				
				// type 16 marks switches, which are not listed as sensors
				if (model.type != 16) {
					list.add(model);
				}
			}
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Same as the sized overload but without a limit, so every non-16 row is returned, newest id
	 * first.
	 */
	public List<Model> getSensorList() {
		String sql = "select * from tbl_sensors order by id desc";
		
		Cursor cursor = this.db.rawQuery(sql, null);
		
		List<Model> list= new ArrayList<Model>();
		
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Model model = new Model();
				int idx = cursor.getColumnIndex("name");
				model.name = cursor.getString(idx);
				idx = cursor.getColumnIndex("lastTriggherDate");
				model.lastTriggerDate = cursor.getString(idx);
				idx = cursor.getColumnIndex("mac");
				model.mac = cursor.getString(idx);
				idx = cursor.getColumnIndex("isRead");
				model.isRead = cursor.getInt(idx);
				idx = cursor.getColumnIndex("type");
				model.type = Convert.toByte(cursor.getInt(idx));
				
				cursor.moveToNext();
				
				if (model.type != 16) {
					list.add(model);
				}
			}
		}
		
		cursor.close();
		
		return list;
	}
	
	public long getSensorCount() {
		// %d applied to (byte) 16 formats as 16, giving the clause type != 16.
		String sql = String.format("select count(*) from tbl_sensors where type != %d", (byte) 16);

		Cursor cursor = this.db.rawQuery(sql, null);
		
		cursor.moveToFirst();
		long cnt = cursor.getLong(0);
		cursor.close();
		
		return cnt;
	}
	
	/**
	 * Counts exactly the rows excluded by getSensorCount, so the two results add up to the table's
	 * row count.
	 */
	public long getSwitchCount() {
		String sql = String.format("select count(*) from tbl_sensors where type = %d", (byte) 16);
		
		Cursor cursor = this.db.rawQuery(sql, null);
		
		cursor.moveToFirst();
		long cnt = cursor.getLong(0);
		cursor.close();
		
		return cnt;
	}
	
	/**
	 * Does nothing when the mac is unknown; otherwise writes the whole row back through update,
	 * not just isRead.
	 */
	public void setIsRead(String mac, boolean isRead) {
		Model model = this.get(mac);
		if (model != null) {
			if (isRead) {
				model.isRead = 1;
			} else {
				model.isRead = 0;
			}
			this.update(model);
		}
	}
	
	/**
	 * Logs each row as its column values joined by spaces, read with getString; nothing is logged
	 * when the table is empty.
	 */
	public void dump() {
		String sql = "select * from tbl_sensors";
		
		Cursor cursor = this.db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			LogHelper.d("table: tbl_sensors:");			
			while (!cursor.isAfterLast()) {
				String str = "";
				
				int colnum = cursor.getColumnCount();
				for (int n = 0; n < colnum; n++) {
					str += cursor.getString(n) + " ";
				}
				LogHelper.d(str);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
	}
}
