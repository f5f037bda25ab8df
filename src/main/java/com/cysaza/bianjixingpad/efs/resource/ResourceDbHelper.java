/*
 * Opens the SQLite file resource.db at schema version 1 and creates four tables keyed by integer
 * id: gif_resource and picture_resource store a name and a path, while anim_resource and
 * other_resources store only a name.
 */
package com.cysaza.bianjixingpad.efs.resource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResourceDbHelper extends SQLiteOpenHelper{

	public ResourceDbHelper(Context context) {
		super(context, "resource.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the file is first created, and id is the primary key, so each
		// table holds at most one row per goods id.
		db.execSQL("create table if not exists gif_resource(id integer  primary key,"
				+ "name text,gif text);");
		db.execSQL("create table if not exists picture_resource(id integer  primary key,"
				+ "name text,picture text);");
		db.execSQL("create table if not exists anim_resource(id integer  primary key,"
				+ "name text);");
		db.execSQL("create table if not exists other_resources(id integer  primary key,"
				+ "name text);");
	}

	/**
	 * onUpgrade does nothing, so with the version fixed at 1 the tables are never migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
