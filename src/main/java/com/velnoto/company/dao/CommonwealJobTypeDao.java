/*
 * Stores and reads activity types in the local SQLite table CommonwealJobType, where each type has
 * a parent, a level, a sort position and a selected flag. The constructor creates the table when
 * missing. addList and deleteAll follow the same open, act, close pattern as the job data access
 * class. getModelListByParent returns the children of one parent, sorted by ThisOrder, each as a
 * map from column name to text.
 */
package com.velnoto.company.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnoto.company.db.DBHelper;
import com.velnoto.company.idao.ICommonwealJobTypeDao;
import com.velnoto.company.model.CommonwealJobTypeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公益活动类型数据访问类
 */
public class CommonwealJobTypeDao implements ICommonwealJobTypeDao {

	/**
	 * Set once in the constructor; each method opens and closes its own handle from it.
	 */
	private DBHelper helper = null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public CommonwealJobTypeDao(Context context) {
		helper = new DBHelper(context);
		createCommonwealJobTypeTable();
	}

	@Override
	public void addList(List<CommonwealJobTypeModel> list) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// One transaction for the whole list: any failing insert rolls back all of them.
			db.beginTransaction();
			for (int i = 0; i < list.size(); i++) {
				CommonwealJobTypeModel model = list.get(i);
				db.insertOrThrow("CommonwealJobType", null,
						model.toContentValues());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			System.out.println("----CommonwealJobTypeDao addList-->"
					+ e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction();// 结束操作
				db.close();
			}
		}

	}

	@Override
	public boolean deleteAll() {
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			String sql = "delete from CommonwealJobType";
			db.execSQL(sql);
			flag = true;
		} catch (Exception e) {
			System.out.println("----CommonwealJobTypeDao deleteAll-->"
					+ e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return flag;
	}

	@Override
	public List<Map<String, Object>> getModelListByParent(int obj) {
		// Created before the query, so callers get an empty list, never null, when nothing matches
		// or the query fails.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = null;
		// The int is written straight into the SQL, so parent 0 gives "where ParentType = 0 Order
		// By ThisOrder".
		String sql = "select TypeID, ParentType, TypeLevel, TypeName, ThisOrder, IsSelected from CommonwealJobType where ParentType = "
				+ obj + " Order By ThisOrder";
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);
			// Taken once; every row then has the same six keys.
			int columnCount = cursor.getColumnCount();// 获取属性列总数
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();// 保存一个记录的数据
				for (int i = 0; i < columnCount; i++) {
					// 获取属性列的列名
					String columnName = cursor.getColumnName(i);
					// getString returns integer columns as text, so TypeID 5 is stored as "5" even
					// though the map holds Object.
					String columnValue = cursor.getString(cursor
							.getColumnIndex(columnName));// 按列名取出属性字段的值
					// Null columns become "", so callers never see null values.
					if (columnValue == null) {
						columnValue = "";
					}
					map.put(columnName, columnValue);// 保存到map中
				}
				list.add(map);
			}
		} catch (Exception e) {
			System.out.println("----CommonwealJobTypeDao getModelListByParent-->"
					+ e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// If an error occurs partway through, the rows read before it are still returned.
		return list;
	}

	/**
	 * 创建公益活动类型表
	 */
	private void createCommonwealJobTypeTable() {
		StringBuffer createTable = new StringBuffer();

		createTable.append("CREATE TABLE if not exists [CommonwealJobType] (").append(" ");
		// TypeID has no key constraint, so the same type can be stored twice.
		createTable.append("[TypeID] integer, ");
		createTable.append("[ParentType] integer, ");
		createTable.append("[TypeLevel] integer, ");
		createTable.append("[TypeName] nvarchar(50), ");
		createTable.append("[ThisOrder] integer, ");
		createTable.append("[IsSelected] integer ");
		createTable.append(");");
		
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(createTable.toString());
	}

}
