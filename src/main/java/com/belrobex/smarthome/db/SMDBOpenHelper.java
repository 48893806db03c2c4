/*
 * Creates and upgrades the app's SQLite schema. onCreate builds seven tables for lights, settings,
 * users, cloud info, sensors, sensor triggers and sensor status on a fresh database. onUpgrade
 * brings databases created at version 1 up to the current users schema. Every helper class in this
 * package opens the same database through this class, using the name and version from Global.
 */
package com.belrobex.smarthome.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belrobex.smarthome.utils.LogHelper;

public class SMDBOpenHelper extends SQLiteOpenHelper {
	public SMDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogHelper.d("---start create database---");

		// Each statement uses "if not exists", so running it again on a database that already has
		// some of these tables does not fail.
		db.execSQL("create table if not exists tbl_lights (id integer primary key autoincrement, number integer not null, mac text not null, pos_x real, pos_y real, color integer, level integer, ison integer);");
		db.execSQL("create table if not exists tbl_settings (id integer primary key autoincrement, key text not null, value text not null, mask text not null);");
		// A fresh install gets gatewayname here directly, so the version 1 upgrade path is the
		// only one that adds it afterwards.
		db.execSQL("create table if not exists tbl_users (id integer primary key autoincrement, username text not null, password text not null, credential text not null, gatewayname text default 'gateway' );");
		db.execSQL("create table if not exists tbl_cloud_info (id integer primary key autoincrement, ipAddress text not null);");
		db.execSQL("create table if not exists tbl_sensors (id integer primary key autoincrement, name text not null, mac text not null, lastTriggherDate text not null, isRead integer not null, type integer not null);");
		db.execSQL("create table if not exists tbl_sensor_triggers (id integer primary key autoincrement, mac text not null, triggerDate text not null,alertType integer,type integer not null, deviceState integer);");
		db.execSQL("create table if not exists tbl_sensor_status (id integer primary key autoincrement, mac text not null, state text not null, enable text not null);");
		LogHelper.d("---end create database---");
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// 上个版本 升级
		if (oldVersion == 1) {
			db.execSQL("ALTER TABLE tbl_users ADD COLUMN gatewayname text default 'gateway'");
		}
	}
}
