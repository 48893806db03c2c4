/*
 * Keeps gateway login records in tbl_users, where the credential column holds a gateway id. The
 * insert and the two update methods check for an existing record through UserIsExist, which uses
 * Global's current gateway id. The getters and deleteUserInfo take the gateway id as an argument
 * instead. Single-record lookups read only the first matching row and fall back to an empty string
 * or an empty model when none exists. The handle opened in the constructor is shared by all
 * methods until Close.
 */
package com.belrobex.smarthome.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrobex.smarthome.Global;
import com.belrobex.smarthome.model.GatewayInfoModel;
import com.belrobex.smarthome.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class UserHelper {
	private SMDBOpenHelper localDBHelper;
	private SQLiteDatabase db;

	public UserHelper(Context context) {
		localDBHelper = new SMDBOpenHelper(context, Global.Constant.SQLite.NAME, null, Global.Constant.SQLite.VERSION);
		db = localDBHelper.getWritableDatabase();
	}

	/**
	 * The existence check uses Global's current gateway id, not the credential argument, so a
	 * duplicate is prevented only when the two are the same value.
	 */
	public void InsertUserInfo(String userName, String pwd, String credential) {
		if (UserIsExist()) {
			return;
		} else {
			String sql = "insert into tbl_users(username,password,credential) values(?,?,?)";
			db.execSQL(sql, new Object[] { userName, pwd, credential });
		}
	}

	/**
	 * Returns true only when a record exists for the current gateway id and the update changed at
	 * least one row.
	 */
	public boolean UpdateUserInfo(String userName) {
		if (UserIsExist()) {
			ContentValues cvs = new ContentValues();
			cvs.put("username", userName);

			int rows = this.db.update("tbl_users", cvs, "credential = ?",
					new String[] { Global.getInstance().getGatewayId() });

			if (rows > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same flow as UpdateUserInfo, but it writes the gatewayname column.
	 */
	public boolean UpdateGatewayNameInfo(String gatewayname) {
		if (UserIsExist()) {
			ContentValues cvs = new ContentValues();
			cvs.put("gatewayname", gatewayname);

			int rows = this.db.update("tbl_users", cvs, "credential = ?",
					new String[] { Global.getInstance().getGatewayId() });

			if (rows > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns an empty string when no row matches; a matching row whose username is SQL NULL
	 * yields null from getString.
	 */
	public String getUserName(String gatewayId) {
		String sql = "select username from tbl_users where credential=?";
		String userName = "";
		Cursor cursor = this.db.rawQuery(sql, new String[] { gatewayId });
		if (cursor.moveToFirst()) {
			int idx = cursor.getColumnIndex("username");
			userName = cursor.getString(idx);
		}
		cursor.close();
		return userName;
	}

	public String getGatewayName(String gatewayID) {
		String sql = "select gatewayname from tbl_users where credential=?";
		String gatewayName = "";
		Cursor cursor = this.db.rawQuery(sql, new String[] { gatewayID });
		if (cursor.moveToFirst()) {
			int idx = cursor.getColumnIndex("gatewayname");
			gatewayName = cursor.getString(idx);
		}
		cursor.close();
		return gatewayName;
	}

	/**
	 * Always returns a new model; when no row matches, its username and password setters are never
	 * called.
	 */
	public GatewayInfoModel getUserInfo(String gatewayId) {
		String sql = "select username,password from tbl_users where credential=?";
		Cursor cursor = this.db.rawQuery(sql, new String[] { gatewayId });
		GatewayInfoModel model = new GatewayInfoModel();
		if (cursor.moveToFirst()) {
			model.setUserName(cursor.getString(cursor
					.getColumnIndex("username")));
			model.setPwd(cursor.getString(cursor.getColumnIndex("password")));
		}
		cursor.close();
		return model;
	}

	/**
	 * Returns null rather than an empty list when the table has no rows, so callers must check for
	 * null before iterating.
	 */
	public List<GatewayInfoModel> getAllUserInfo() {
		String sql = "select username,password,credential,gatewayname from tbl_users";
		Cursor cursor = this.db.rawQuery(sql, null);
		List<GatewayInfoModel> tempList = null;
		if (cursor.moveToFirst()) {
			tempList = new ArrayList<GatewayInfoModel>();

			while (!cursor.isAfterLast()) {
				 GatewayInfoModel gatewayInfoModel = new GatewayInfoModel();
				gatewayInfoModel.setUserName(cursor.getString(cursor
						.getColumnIndex("username")));
				gatewayInfoModel.setPwd(cursor.getString(cursor
						.getColumnIndex("password")));
				gatewayInfoModel.setGatewayid(cursor.getString(cursor
						.getColumnIndex("credential")));
				gatewayInfoModel.setGatewayName(cursor.getString(cursor
						.getColumnIndex("gatewayname")));
				tempList.add(gatewayInfoModel);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return tempList;
	}

	private boolean UserIsExist() {
		// count(username) skips NULL usernames, so a record whose username is NULL reads as
		// absent.
		String sql = "select count(username) from tbl_users where credential=?";
		Cursor cursor = this.db.rawQuery(sql,
				new String[] { String.valueOf(Global.getInstance().getGatewayId()) });
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count > 0 ? true : false;
	}

	private boolean gatewayIsExist() {
		// count(gatewayname) counts only rows whose gatewayname is not NULL for the current
		// gateway id.
		String sql = "select count(gatewayname) from tbl_users where credential=?";
		Cursor cursor = this.db.rawQuery(sql,
				new String[] { String.valueOf(Global.getInstance().getGatewayId()) });
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count > 0 ? true : false;
	}

	/**
	 * Deletes every row with that credential; no error is raised when none match.
	 */
	public void deleteUserInfo(String gatewayID) {
		String sql = "delete from  tbl_users where credential = ?";
		db.execSQL(sql, new Object[] { gatewayID });
	}

	/**
	 * Both closes are null-guarded, and any exception they throw is printed and swallowed, so
	 * Close never throws.
	 */
	public void Close() {
		try {
			if (localDBHelper != null) {
				localDBHelper.close();
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs each row as its column values joined by spaces, with the password column replaced;
	 * nothing is logged when the table is empty.
	 */
	public void dump() {
		String sql = "select * from tbl_users";

		Cursor cursor = this.db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			LogHelper.d("table: tbl_users:");
			while (!cursor.isAfterLast()) {
				String str = "";

				int colnum = cursor.getColumnCount();
				for (int n = 0; n < colnum; n++) {
					// passwords are masked in the log output
					if ("password".equals(cursor.getColumnName(n))) {
						str += "*** ";
					} else {
						str += cursor.getString(n) + " ";
					}
				}
				LogHelper.d(str);
				cursor.moveToNext();
			}
		}

		cursor.close();
	}

}
