/*
 * Stores activity records in a local SQLite table named Activity_Activity and reads them back. The
 * constructor creates the table if it is missing, so later calls can assume it exists. Each method
 * opens its own database from the shared helper and closes it in a finally block. Failures are
 * printed and reported as a false or null result rather than thrown.
 */
package com.velnoto.company.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnoto.company.db.DBHelper;
import com.velnoto.company.idao.IActivityDao;
import com.velnoto.company.model.ActivityModel;

import java.util.List;

/**
 * 活动数据库dao
 */

public class ActivityDao implements IActivityDao {

	private DBHelper helper = null;

	public ActivityDao(Context context) {
		helper = new DBHelper(context);
		// Table creation runs before any other method can be called on this instance.
		this.createActivityTable();
	}

	@Override
	public void addList(List<ActivityModel> list) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// All inserts share one transaction, so if any row makes insertOrThrow throw,
			// setTransactionSuccessful is skipped and endTransaction in finally rolls back every
			// row of the list. An empty list commits nothing.
			db.beginTransaction();
			for (int i = 0; i < list.size(); i++) {
				db.insertOrThrow("Activity_Activity", null, list.get(i).toContentValues());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			System.out.println("----ActivityDao addList-->" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	@Override
	public boolean addOne(Object[] object) {
		SQLiteDatabase db = null;
		boolean isAddSuccess = false;
		try {
			db = helper.getWritableDatabase();
			// The nine values in object are bound by position, so their order must match the
			// column list, from ActivityID first to Latitude last.
			db.execSQL(
					"INSERT INTO Activity_Activity (ActivityID, ActivityType, ActivityName, "
							+ "TitleImage, CompanyID, CompanyName, ChildID, Longitude, Latitude) "
							+ "values (?,?,?,?,?,?,?,?,?)",
					object);
			isAddSuccess = true;
		} catch (Exception e) {
			System.out.println("----ActivityDao addOne-->" + e.getMessage());
		} finally {
			if (db != null)
				db.close();
		}
		return isAddSuccess;
	}

	@Override
	public boolean deleteAll() {
		SQLiteDatabase db = null;
		boolean isDeleteSuccess = false;
		try {
			db = helper.getWritableDatabase();
			db.execSQL("delete from Activity_Activity");
			isDeleteSuccess = true;
		} catch (Exception e) {
			System.out.println("----ActivityDao deleteAll-->" + e.getMessage());
		} finally {
			if (db != null)
				db.close();
		}
		return isDeleteSuccess;
	}

	@Override
	public ActivityModel getModel(String activityID) {
		SQLiteDatabase db = null;
		ActivityModel model = null;
		try {
			String sql = "select ActivityID, ActivityType, ActivityName, TitleImage, CompanyID, CompanyName,"
					+ " ChildID, Longitude, Latitude from Activity_Activity where ActivityID = ? " ;
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { activityID });
			// If several rows share the ID, each row overwrites model and the last one read wins.
			// With no match, model stays null.
			for (; cursor.moveToNext();) {
				model = new ActivityModel();
				model.setActivityID(cursor.getString(cursor.getColumnIndex("ActivityID")));
				model.setActivityType(cursor.getInt(cursor.getColumnIndex("ActivityType")));
				model.setActivityName(cursor.getString(cursor.getColumnIndex("ActivityName")));
				model.setTitleImage(cursor.getString(cursor.getColumnIndex("TitleImage")));
				model.setCompanyID(cursor.getString(cursor.getColumnIndex("CompanyID")));
				model.setCompanyName(cursor.getString(cursor.getColumnIndex("CompanyName")));
				model.setChildID(cursor.getString(cursor.getColumnIndex("ChildID")));
				// Longitude and Latitude are declared numeric in the table but read back as float.
				model.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude")));
				model.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude")));
			}
		} catch (Exception e) {
			System.out.println("----ActivityDao getModel-->" + e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return model;
	}
	
	private void createActivityTable() {
		StringBuffer sb = new StringBuffer();
		// With "if not exists", this statement can run on every construction without failing once
		// the table is present.
		sb.append("CREATE TABLE if not exists [Activity_Activity] ( ")
				.append("[ActivityID] char(36), ")
				.append("[ActivityType] integer, ")				
				.append("[ActivityName] nvarchar(50), ")
				.append("[TitleImage] nvarchar(50), ")
				.append("[CompanyID] char(36), ")
				.append("[CompanyName] nvarchar(50), ")
				.append("[ChildID] char(36), ")				
				.append("[Longitude] numeric, ")
				.append("[Latitude] numeric ")
				.append(");");
		helper.getWritableDatabase().execSQL(sb.toString());
	}
}
