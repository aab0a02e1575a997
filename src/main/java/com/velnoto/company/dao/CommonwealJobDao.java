/*
 * Stores and reads activity jobs in the local SQLite table Commonweal_Job through a DBHelper. The
 * constructor creates the table when it is missing, so later calls can rely on it. Each public
 * method opens its own database handle from the helper, does one operation and closes it in
 * finally. Errors are printed and reported as false, null or nothing instead of being thrown.
 */
package com.velnoto.company.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnoto.company.db.DBHelper;
import com.velnoto.company.idao.ICommonwealJobDao;
import com.velnoto.company.model.CommonwealJobModel;

import java.util.List;

/** 
 * 公益活动数据访问类
 */
public class CommonwealJobDao implements ICommonwealJobDao {

	/**
	 * Set once in the constructor; every method takes a fresh database handle from it.
	 */
	private DBHelper helper = null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public CommonwealJobDao(Context context) {
		helper = new DBHelper(context);
		// Runs during construction so the table exists before any read or write; "if not exists"
		// makes repeated constructions harmless.
		createCommonwealJobTable();
	}

	@Override
	public void addList(List<CommonwealJobModel> list) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// All inserts share one transaction: if the second of three models fails, the catch
			// skips setTransactionSuccessful and endTransaction rolls back, so none are stored. An
			// empty list commits nothing.
			db.beginTransaction();
			for (int i = 0; i < list.size(); i++) {
				CommonwealJobModel model = list.get(i);
				// insertOrThrow throws on a failed insert, so the loop stops and the transaction
				// is not marked successful.
				db.insertOrThrow("Commonweal_Job", null,
						model.toContentValues());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			System.out
					.println("----CommonwealJobDao addList-->" + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();// 结束操作
				db.close();
			}
		}

	}

	@Override
	public boolean addOne(Object[] parameter) {
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// parameter must hold eight values in exactly this column order; a wrong count makes
			// execSQL throw, and the method returns false.
			String sql = "INSERT INTO Commonweal_Job (JobID, JobName, TitleImage, CompanyID, CompanyName, ChildID, Longitude, Latitude) values (?,?,?,?,?,?,?,?)";
			db.execSQL(sql, parameter);
			flag = true;
		} catch (Exception e) {
			System.out.println("----CommonwealJobDao addOne-->"
					+ e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return flag;
	}

	@Override
	public boolean deleteAll() {
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Removes every row but keeps the table itself.
			String sql = "delete from Commonweal_Job";
			db.execSQL(sql);
			flag = true;
		} catch (Exception e) {
			System.out.println("----CommonwealJobDao deleteAll-->"
					+ e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return flag;
	}

	@Override
	public CommonwealJobModel getModel(String obj) {
		CommonwealJobModel model = null;
		SQLiteDatabase db = null;
		String sql = "select JobID, JobName, TitleImage, CompanyID, CompanyName, ChildID, Longitude, Latitude from Commonweal_Job where JobID = ? ";
		try {
			db = helper.getReadableDatabase();
			// A null id becomes the text "null" through String.valueOf, so it matches only a JobID
			// stored as that text.
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(obj) });
			// If several rows share the JobID, each pass builds a new model, so the last row read
			// is returned.
			while (cursor.moveToNext()) {
				model = new CommonwealJobModel();
				model.setJobID(cursor.getString(cursor.getColumnIndex("JobID")));
				model.setJobName(cursor.getString(cursor
						.getColumnIndex("JobName")));
				model.setTitleImage(cursor.getString(cursor
						.getColumnIndex("TitleImage")));
				model.setCompanyID(cursor.getString(cursor
						.getColumnIndex("CompanyID")));
				model.setCompanyName(cursor.getString(cursor
						.getColumnIndex("CompanyName")));
				model.setChildID(cursor.getString(cursor
						.getColumnIndex("ChildID")));
				// Both coordinates are read as floats from the numeric columns.
				model.setLatitude(cursor.getFloat(cursor
						.getColumnIndex("Latitude")));
				model.setLongitude(cursor.getFloat(cursor
						.getColumnIndex("Longitude")));
			}
		} catch (Exception e) {
			System.out.println("----CommonwealJobDao getModel-->"
					+ e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// Null when no row matches or when the query failed.
		return model;
	}

	/**
	 * 创建公益活动表
	 */
	private void createCommonwealJobTable() {
		StringBuffer createTable = new StringBuffer();

		// The table has no primary key or unique constraint, so duplicate JobIDs can be inserted.
		createTable.append("CREATE TABLE if not exists [Commonweal_Job] (").append(" ");
		createTable.append("[JobID] char(36), ");
		createTable.append("[JobName] nvarchar(50), ");
		createTable.append("[TitleImage] nvarchar(50), ");
		createTable.append("[CompanyID] char(36), ");
		createTable.append("[CompanyName] nvarchar(50), ");
		createTable.append("[ChildID] char(36), ");
		createTable.append("[Longitude] numeric, ");
		createTable.append("[Latitude] numeric ");
		createTable.append(");");
		
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(createTable.toString());
	}

}
