/*
 * Records and looks up downloaded effect resources by goods id in the four tables that
 * ResourceDbHelper creates. Each add method inserts one row inside its own transaction, and each
 * lookup runs a single id query. All of them open the database through the shared helper and close
 * it in a finally block, so no connection stays open between calls. Failures are logged and
 * swallowed: a failed add leaves no row, a path lookup falls back to an empty string and a
 * presence check falls back to false.
 */
package com.cysaza.bianjixingpad.efs.resource;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cysaza.bianjixingpad.effects.EffectInfo;

public class ResourceStore {

	/**
	 * Single helper shared by every method; close() releases it when the store is no longer
	 * needed.
	 */
	private ResourceDbHelper dbHelper;

	public ResourceStore(Context context) {
		dbHelper = new ResourceDbHelper(context);
	}

	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	public void addGif(EffectInfo effectInfo, String gifPath) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Since id is the primary key, inserting a goods id already present throws; the error
			// is logged and the insert rolls back because setTransactionSuccessful is never
			// reached.
			db.execSQL(
					"insert into gif_resource(id,name,gif) " + "values (?,?,?)",
					new Object[] { effectInfo.goodsId, effectInfo.name,
							gifPath });
			// Marks the transaction to commit; without it endTransaction discards the insert.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("db", "e", e);
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Only id and name are stored, because hasAnim checks nothing but whether a row with the id
	 * exists.
	 */
	public void addAnim(EffectInfo effectInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("insert into anim_resource(id,name) values (?,?)",
					new Object[] { effectInfo.goodsId, effectInfo.name });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("db", "e", e);
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Like addAnim, the row itself is the record; hasOther only counts matching rows.
	 */
	public void addOther(EffectInfo effectInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("insert into other_resources(id,name) values (?,?)",
					new Object[] { effectInfo.goodsId, effectInfo.name });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("db", "e", e);
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public void addPicture(EffectInfo effectInfo, String picture) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("insert into picture_resource(id,name,picture) " 
					+ "values (?,?,?)",
					new Object[] { effectInfo.goodsId, effectInfo.name,
							picture });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("db", "e", e);
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 根据商品ID获取gif路径
	 */
	public String getGif(long goodsId) {
		// The empty string, not null, is returned when no row matches or the query fails, so
		// callers should test for emptiness.
		String gifPath = "";

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;

		try {
			// The id is bound as a string, and the integer affinity of the id column makes "42"
			// match the row with id 42.
			cursor = db.query("gif_resource", new String[] { "gif" }, "id=?",
					new String[] { String.valueOf(goodsId) }, null, null, null);

			// moveToFirst is false on an empty result; with id as primary key at most one row can
			// match.
			if (cursor.moveToFirst()) {
				gifPath = cursor.getString(0);
			}
		} catch (Exception e) {
			Log.i("db", "e", e);
		} finally {
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}

		return gifPath;
	}

	/**
	 * 根据goodsId获取图片路径
	 */
	public String getPicture(long goodsId) {
		// Same lookup as getGif against picture_resource, with the same empty-string fallback.
		String picturePath = "";

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;

		try {
			cursor = db.query("picture_resource", new String[] { "picture" },
					"id=?", new String[] { String.valueOf(goodsId) }, null,
					null, null);

			if (cursor.moveToFirst()) {
				picturePath = cursor.getString(0);
			}

		} catch (Exception e) {
			Log.i("db", "e", e);
		} finally {
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}

		return picturePath;
	}

	/**
	 * 根据商品ID查询其余特效是否已经下载过了
	 */
	public boolean hasOther(long goodsId) {
		boolean hasOther = false;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;

		try {
			cursor = db.query("other_resources", new String[] { "id" }, "id=?",
					new String[] { String.valueOf(goodsId) }, null, null, null);

			// Only the row count matters; the selected id column is never read.
			if (cursor.getCount() != 0) {
				hasOther = true;
			}
		} catch (Exception e) {
			Log.i("db", "e", e);
		} finally {
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}

		return hasOther;
	}

	/**
	 * 根据goodsId判断是否下载过动画
	 */
	public boolean hasAnim(long goodsId) {
		boolean hasJson = false;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;

		try {
			cursor = db.query("anim_resource", new String[] { "id" }, "id=?",
					new String[] { String.valueOf(goodsId) }, null, null, null);

			if (cursor.getCount() != 0) {
				hasJson = true;
			}
		} catch (Exception e) {
			Log.i("db", "e", e);
		} finally {
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}

		return hasJson;
	}
}
