/*
 * Keeps region records in a local SQLite table named RegionCountry and reads them back. The
 * constructor creates the table if it is absent, so the other methods can assume it exists. Each
 * method opens its own database handle from the shared helper and closes it in finally. Errors are
 * printed and swallowed, so callers get false, null, an empty list or zero instead of an
 * exception. Bulk loading runs in one transaction, and lookups return either one typed model by
 * RegionID or a list of string maps for the children of a ParentID.
 */
package com.velnoto.company.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnoto.company.db.DBHelper;
import com.velnoto.company.idao.IRegionCountryDao;
import com.velnoto.company.model.RegionCountryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionCountryDao implements IRegionCountryDao {
	/**
	 * Created once per instance and shared by every method; it hands out the database handles that
	 * each method closes itself.
	 */
	private DBHelper helper = null;
	
	public RegionCountryDao(Context context)
	{
		helper = new DBHelper(context);
		// Runs during construction, before any other call can reach the table; "if not exists"
		// means building a second instance leaves the existing rows alone.
		createRegionCountryTable();
	}

	@Override
	public void addList(List<RegionCountryModel> dataList) {
		SQLiteDatabase writeDb = null;
		// All inserts share one transaction, so if any insertOrThrow fails,
		// setTransactionSuccessful is skipped and endTransaction rolls back the whole batch. For
		// example, a failure on row 3 of 5 stores none of them, and an empty list commits nothing.
		try {
			writeDb = helper.getWritableDatabase();
			writeDb.beginTransaction();
			for (int i = 0; i < dataList.size(); i++) {
				RegionCountryModel model = dataList.get(i);
				writeDb.insertOrThrow("RegionCountry", null, model.toContentValues());
			}
			writeDb.setTransactionSuccessful();
		} catch (Exception e) {
			System.out.println("----RegionCountryDao addList-->" + e.getMessage());
		} finally {
			// writeDb is null only when getWritableDatabase itself threw, so there is then no
			// transaction to end.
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
			// The array must hold exactly ten values in the listed column order; bret becomes true
			// only when execSQL returns without throwing.
			writeDb.execSQL("INSERT INTO RegionCountry (RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder) values (?,?,?,?,?,?,?,?,?,?)", data);
			bret = true;
		} catch (Exception e) {
			System.out.println("----RegionCountryDao addOne-->" + e.getMessage());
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
			// Removes every row but keeps the table, so later inserts still work.
			writeDb.execSQL("delete from RegionCountry ");
			bret = true;
		} catch (Exception e) {
			System.out.println("----RegionCountryDao deleteAll-->" + e.getMessage());
		} finally {
			if (writeDb != null) {
				writeDb.close();
			}
		}
		return bret;
	}

	@Override
	public RegionCountryModel getModelByID(Integer id) {
		RegionCountryModel targetModel = null;
		SQLiteDatabase readDb = null;
		Cursor result = null;

		StringBuffer sql = new StringBuffer().append("select ");
		sql.append("RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder");
		// The id is joined into the SQL text, so a null id produces "RegionID = null", which
		// matches no row and leaves the result null.
		sql.append(" from RegionCountry where RegionID = " + id);
		try {
			readDb = helper.getReadableDatabase();
			result = readDb.rawQuery(sql.toString(), null);
			
			// The table has no unique key, so several rows may share a RegionID; each pass
			// replaces the model and the last row wins. With no rows the method returns null.
			while (result.moveToNext()) {
				targetModel = new RegionCountryModel();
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
		// Children come back sorted by RegionID, ascending.
		sql.append(" from RegionCountry where ParentID = " + ParentID +  " Order By RegionID ");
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
					// Every column is read as a string whatever its declared type, so each map
					// value is a String keyed by column name.
					colValue = result.getString(result
							.getColumnIndex(colName));
					if (colValue == null) {
						// SQL NULL becomes an empty string; for example, a row whose JianPin is
						// null yields "JianPin" -> "".
						colValue = "";
					}
					rsMap.put(colName, colValue);
				}
				rsList.add(rsMap);
			}
		} catch (Exception e) {
			System.out.println("----RegionCountryDao getMapListByParentID-->" + e.getMessage());
		} finally {
			if (readDb != null) {
				readDb.close();
			}
		}
		// If reading fails partway, the maps already added are still returned.
		return rsList;
	}

	@Override
	public int getAllCount() {
		int allCount = 0;
		StringBuffer sql = new StringBuffer();
		// Count(1) always yields exactly one row with one column, so the loops below run once.
		sql.append("select Count(1) as datacount from RegionCountry ");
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
					// The single count column is parsed from its string form; for example, "42"
					// gives 42, and a null falls back to "0".
					allCount = Integer.parseInt(colValue);
				}
			}
		} catch (Exception e) {
			System.out.println("----RegionCountryDao getAllCount-->" + e.getMessage());
		} finally {
			if (readDb != null) {
				readDb.close();
			}
		}
		return allCount;
	}
	
    /**
     * 创建数据表
     */
    private void createRegionCountryTable() {
        // The columns carry no primary key or unique constraint, and the coordinates are numeric
        // columns that are later read as float.
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE if not exists [").append("RegionCountry").append("] ( ");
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
