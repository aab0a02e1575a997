/*
 * Keeps device location records in a local SQLite table, LocationInfo, and turns them back into a
 * LocationInfoModel. The constructor creates the table if absent; add inserts one row from an
 * 18-value array, deleteAll clears the table, and getModel reads one row back. Because getModel
 * returns a single model, clearing with deleteAll before add keeps exactly one stored location.
 * Each method opens and closes its own database handle and reports failure by printing and
 * returning false or null.
 */
package com.velnoto.company.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnoto.company.db.DBHelper;
import com.velnoto.company.idao.ILocationDao;
import com.velnoto.company.model.LocationInfoModel;

public class LocationDao implements ILocationDao {

	/** 提供对本地数据库操作的接口协助类*/
	private DBHelper helper=null;
	
	/**
	 * 传入Context以创建数据表
	 * @param context 上下文
	 * */
	public LocationDao(Context context){
		helper=new DBHelper(context);
		createLocationInfoTable();
	}

	/**
	 * 添加新数据
	 * @param values 新数据的值
	 * */
	@Override
	public boolean add(Object[] values) {
		SQLiteDatabase db=null;
		boolean flag=false;
		try {
			db=helper.getWritableDatabase();
			// values must carry 18 entries in this column order; store HasRadius and HasPoi as 1
			// for true, since getModel reads any other value as false.
			db.execSQL("INSERT INTO LocationInfo (LocType, LocTime, Longitude, Latitude, HasRadius, Radius, Direction, Speed, SatelliteNumber, AddrStr, HasPoi, Poi, Province, City, ProvinceRegionID, ProvinceRegionName, CityRegionID, CityRegionName) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",values);
			flag=true;
		} catch (Exception ex) {
			System.out.println("----LocationDao add-->"+ex.getMessage());
		} finally{
			if(db != null){
				db.close();
			}
		}
		return flag;
	}

	/**
	 * 从数据库删除所有信息
	 * */
	@Override
	public boolean deleteAll() {
		SQLiteDatabase db=null;
		boolean flag=false;
		try {
			String sql = "delete from LocationInfo";
			db=helper.getWritableDatabase();
			db.execSQL(sql);
			// true means the statement ran, even when the table was already empty.
			flag=true;
		} catch (Exception ex) {
			System.out.println("----LocationDao deleteAll-->"+ex.getMessage());
		} finally {
			if(db != null){
				db.close();
			}
		}
		return flag;
	}

	/**
	 * 获取位置信息，有多条时返回最后一条
	 * */
	@Override
	public LocationInfoModel getModel() {
		SQLiteDatabase db=null;
		LocationInfoModel model=null;
		try {
			db=helper.getReadableDatabase();
			// There is no ORDER BY, so which row counts as last depends on the order SQLite
			// returns.
			String sql ="select * From LocationInfo ";
			Cursor cursor=db.rawQuery(sql, null);
			// Each row overwrites model: with rows A then B returned, B is the result, and an
			// empty table gives null.
			while(cursor.moveToNext()){
				model = new LocationInfoModel();
				model.setLocType(cursor.getInt(cursor.getColumnIndex("LocType")));
				model.setLocTime(cursor.getString(cursor.getColumnIndex("LocTime")));
				model.setLongitude(cursor.getDouble(cursor.getColumnIndex("Longitude")));
				model.setLatitude(cursor.getDouble(cursor.getColumnIndex("Latitude")));
				// A stored 1 gives true, while 0, 2 or NULL (read as 0) give false.
				model.setHasRadius(cursor.getInt(cursor.getColumnIndex("HasRadius")) == 1 ? true: false);
				model.setRadius(cursor.getFloat(cursor.getColumnIndex("Radius")));
				model.setDirection(cursor.getFloat(cursor.getColumnIndex("Direction")));
				model.setSpeed(cursor.getFloat(cursor.getColumnIndex("Speed")));
				model.setSatelliteNumber(cursor.getInt(cursor.getColumnIndex("SatelliteNumber")));
				model.setAddrStr(cursor.getString(cursor.getColumnIndex("AddrStr")));
				model.setHasPoi(cursor.getInt(cursor.getColumnIndex("HasPoi")) == 1 ? true: false);
				model.setPoi(cursor.getString(cursor.getColumnIndex("Poi")));
				model.setProvince(cursor.getString(cursor.getColumnIndex("Province")));
				model.setCity(cursor.getString(cursor.getColumnIndex("City")));
				model.setProvinceRegionID(cursor.getInt(cursor.getColumnIndex("ProvinceRegionID")));
				model.setProvinceRegionName(cursor.getString(cursor.getColumnIndex("ProvinceRegionName")));
				model.setCityRegionID(cursor.getInt(cursor.getColumnIndex("CityRegionID")));
				model.setCityRegionName(cursor.getString(cursor.getColumnIndex("CityRegionName")));
			}
		} catch (Exception ex) {
			System.out.println("----LocationDao getModel-->"+ex.getMessage());
		} finally{
			if(db != null){
				db.close();
			}
		}
		return model;
	}	

	/**
	 * 创建经纬度表
	 * */
	private void createLocationInfoTable() {
		// Numeric columns are read back with getDouble or getFloat, so Radius, Direction and Speed
		// keep only float precision while Longitude and Latitude keep double.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE if not exists [LocationInfo] ( ");
		sql.append("[ID] integer primary key autoincrement, ");
		sql.append("[LocType] integer, ");
		sql.append("[LocTime] nvarchar(50), ");
		sql.append("[Longitude] numeric, ");
		sql.append("[Latitude] numeric, ");
		sql.append("[HasRadius] integer, ");
		sql.append("[Radius] numeric, ");
		sql.append("[Direction] numeric, ");
		sql.append("[Speed] numeric, ");
		sql.append("[SatelliteNumber] integer, ");
		sql.append("[AddrStr] nvarchar(128), ");
		sql.append("[HasPoi] integer, ");
		sql.append("[Poi] nvarchar(256), ");
		sql.append("[Province] nvarchar(50), ");
		sql.append("[City] nvarchar(50), ");
		sql.append("[ProvinceRegionID] integer, ");
		sql.append("[ProvinceRegionName] nvarchar(50), ");
		sql.append("[CityRegionID] integer, ");
		sql.append("[CityRegionName] nvarchar(50) ");
		sql.append(");");			
		SQLiteDatabase db=helper.getWritableDatabase();				
		db.execSQL(sql.toString());
	}
}
