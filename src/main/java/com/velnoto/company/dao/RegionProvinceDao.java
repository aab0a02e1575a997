/*
 * Does the same work as the country table code, but for a local SQLite table named RegionProvince.
 * The constructor guarantees the table exists before any read or write. Every method obtains a
 * fresh handle from the shared helper and closes it before returning. Failures are only printed:
 * callers see false, null, an empty list or zero. A list of models is inserted atomically in one
 * transaction, and rows can be fetched singly by RegionID or as string maps grouped under a
 * ParentID.
 */
package com.velnoto.company.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnoto.company.db.DBHelper;
import com.velnoto.company.idao.IRegionProvinceDao;
import com.velnoto.company.model.RegionProvinceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionProvinceDao implements IRegionProvinceDao {

	/**
	 * Single helper reused by all methods; each method opens and closes its own handle from it.
	 */
	private DBHelper helper = null;
	public RegionProvinceDao(Context context)
	{
		helper = new DBHelper(context);
		// Table creation happens here, so every later query finds the RegionProvince table;
		// repeated construction is harmless because of "if not exists".
		createRegionProvinceTable();
	}

	@Override
	public void addList(List<RegionProvinceModel> dataList) {
		SQLiteDatabase writeDb = null;
		try {
			writeDb = helper.getWritableDatabase();
			// One transaction wraps the whole list: a thrown insert skips
			// setTransactionSuccessful, so endTransaction in finally undoes every row inserted so
			// far.
			writeDb.beginTransaction();
			for (int i = 0; i < dataList.size(); i++) {
				RegionProvinceModel model = dataList.get(i);
				writeDb.insertOrThrow("RegionProvince", null, model.toContentValues());
			}
			writeDb.setTransactionSuccessful();
		} catch (Exception e) {
			System.out.println("----RegionProvinceDao addList-->" + e.getMessage());
		} finally {
			// A null handle means getWritableDatabase failed, so no transaction was started.
			if (writeDb != null) {
				writeDb.endTransaction();
				writeDb.close();
			}
		}
	}

	@Override
	public boolean addOne(Object[] data) {
		boolean bret = false;
		SQLiteDatabase writeDb = null;
		try {
			writeDb = helper.getWritableDatabase();
			// Expects ten bound values matching the column list order; returns true only if
			// execSQL completes.
			writeDb.execSQL("INSERT INTO RegionProvince (RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder) values (?,?,?,?,?,?,?,?,?,?)", data);
			bret = true;
		} catch (Exception e) {
			System.out.println("----RegionProvinceDao addOne-->" + e.getMessage());
		} finally {
			if (writeDb != null) {
				writeDb.close();
			}
		}
		return bret;
	}

	@Override
	public boolean deleteAll() {
		boolean bret = false;
		SQLiteDatabase writeDb = null;
		try {
			writeDb = helper.getWritableDatabase();
			// Clears all rows while keeping the table definition.
			writeDb.execSQL("delete from RegionProvince ");
			bret = true;
		} catch (Exception e) {
			System.out.println("----RegionProvinceDao deleteAll-->" + e.getMessage());
		} finally {
			if (writeDb != null) {
				writeDb.close();
			}
		}
		return bret;
	}
	
	@Override
	public RegionProvinceModel getModelByID(Integer id) {
		RegionProvinceModel targetModel = null;
		SQLiteDatabase readDb = null;
		Cursor result = null;

		StringBuffer sql = new StringBuffer().append("select ");
		sql.append("RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder");
		// The id is concatenated into the query; a null id becomes "RegionID = null", which
		// matches nothing, so the method returns null.
		sql.append(" from RegionProvince where RegionID = " + id);
		try {
			readDb = helper.getReadableDatabase();
			result = readDb.rawQuery(sql.toString(), null);
			
			// Duplicate RegionIDs are possible, since the table has no key; each row overwrites
			// the model, leaving the last one. No match leaves the result null.
			while (result.moveToNext()) {
				targetModel = new RegionProvinceModel();
				targetModel.setRegionID(result.getInt(result.getColumnIndex("RegionID")));
				targetModel.setParentID(result.getInt(result.getColumnIndex("ParentID")));
				targetModel.setRegionLevel(result.getInt(result.getColumnIndex("RegionLevel")));
				targetModel.setRegionName(result.getString(result.getColumnIndex("RegionName")));
				targetModel.setJianPin(result.getString(result.getColumnIndex("JianPin")));
				targetModel.setPinYin(result.getString(result.getColumnIndex("PinYin")));
				targetModel.setIsCapital(result.getInt(result.getColumnIndex("IsCapital")));
				targetModel.setLatitude(result.getFloat(result.getColumnIndex("Latitude")));
				targetModel.setLongitude(result.getFloat(result.getColumnIndex("Longitude")));
				targetModel.setThisOrder(result.getInt(result.getColumnIndex("ThisOrder")));				
			}

		} catch(Exception e) {
			System.out.println("----RegionCityDao getModelByID-->" + e.getMessage());
		} finally {
			if(readDb != null) {
				readDb.close();
			}
		}
		return targetModel;		
	}
	
	@Override
	public List<Map<String, Object>> getMapListByParentID(Integer ParentID) {
		List<Map<String, Object>> rsList = new ArrayList<Map<String, Object>>();
		StringBuffer sql = new StringBuffer();
		sql.append("select RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder");
		// Rows whose ParentID matches are returned in ascending RegionID order.
		sql.append(" from RegionProvince where ParentID = " + ParentID +  " Order By RegionID ");
		SQLiteDatabase readDb = null;
		try {
			readDb = helper.getReadableDatabase();
			Cursor result = readDb.rawQuery(sql.toString(), null);
			int colCount = result.getColumnCount();
			Map<String, Object> rsMap = null;
			String colName = "";
			String colValue = "";
			while (result.moveToNext()) {
				rsMap = new HashMap<String, Object>();
				for (int i = 0; i < colCount; i++) {
					colName = result.getColumnName(i);
					// Values are fetched as strings regardless of column type, so every map holds
					// String values keyed by column name.
					colValue = result.getString(result
							.getColumnIndex(colName));
					if (colValue == null) {
						// NULL columns are stored as empty strings rather than null; for example,
						// a null PinYin gives "PinYin" -> "".
						colValue = "";
					}
					rsMap.put(colName, colValue);
				}
				rsList.add(rsMap);
			}
		} catch (Exception e) {
			System.out.println("----RegionProvinceDao getMapListByParentID-->" + e.getMessage());
		} finally {
			if (readDb != null) {
				readDb.close();
			}
		}
		// On a failure midway, the list still holds the rows read before the error.
		return rsList;
	}

	@Override
	public int getAllCount() {
		int allCount = 0;
		StringBuffer sql = new StringBuffer();
		// The count query returns one row with one column, so the loops execute once.
		sql.append("select Count(1) as datacount from RegionProvince ");
		SQLiteDatabase readDb = null;
		try {
			readDb = helper.getReadableDatabase();
			Cursor result = readDb.rawQuery(sql.toString(), null);
			int colCount = result.getColumnCount();
			String colName = "";
			String colValue = "";
			while (result.moveToNext()) {
				for (int i = 0; i < colCount; i++) {
					colName = result.getColumnName(i);
					colValue = result.getString(result
							.getColumnIndex(colName));
					if (colValue == null) {
						colValue = "0";
					}
					// Converts the count text to an int; for example, "7" gives 7, and a null is
					// treated as "0".
					allCount = Integer.parseInt(colValue);
				}
			}
		} catch (Exception e) {
			System.out.println("----RegionProvinceDao getAllCount-->" + e.getMessage());
		} finally {
			if (readDb != null) {
				readDb.close();
			}
		}
		return allCount;
	}
	

	
    /**
     * 省级表    
     * 创建数据表
     */
    private void createRegionProvinceTable() {
        // Same column layout as the country table: no primary key, text columns declared as
        // nvarchar(50), and numeric coordinates that getModelByID reads as float.
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE if not exists [").append("RegionProvince").append("] ( ");
        sql.append("[RegionID] integer, ");
        sql.append("[ParentID] integer, ");
        sql.append("[RegionLevel] integer, ");
        sql.append("[RegionName] nvarchar(50), ");
        sql.append("[JianPin] nvarchar(50), ");
        sql.append("[PinYin] nvarchar(50), ");
        sql.append("[IsCapital] integer, ");
        sql.append("[Longitude] numeric, ");
        sql.append("[Latitude] numeric, ");
        sql.append("[ThisOrder] integer ");
        sql.append(");");

        helper.getWritableDatabase().execSQL(sql.toString());
    }



}
