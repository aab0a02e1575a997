/*
 * Keeps region records in a local SQLite table named RegionCity, which the constructor creates if
 * it does not yet exist. Each method opens its own database through the shared helper, runs one
 * statement, and closes the database in its finally block. Failures are caught and printed to
 * standard output instead of thrown, so callers see false, null, an empty list or zero. Readers
 * copy each row's ten columns into a RegionCityModel, or into a string map for the parent lookup.
 * Writers insert one row, insert a batch in one transaction, or clear the table.
 */
package com.velnoto.company.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnoto.company.db.DBHelper;
import com.velnoto.company.idao.IRegionCityDao;
import com.velnoto.company.model.RegionCityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionCityDao implements IRegionCityDao{
	/**
	 * Shared by every method; each call gets a fresh readable or writable database from it and
	 * closes that database before returning.
	 */
	private DBHelper helper = null;
	
	/**
	 * The table is created here, before any other call can query it; this step has no try block,
	 * so a failure here propagates out of the constructor.
	 */
	public RegionCityDao(Context context){
		helper = new DBHelper(context);
		
		createRegionCityTable();
	}

	/**
	 * All inserts share one transaction. If any row fails, insertOrThrow throws and
	 * setTransactionSuccessful is skipped, so endTransaction rolls back the whole batch and no row
	 * is kept. An empty list commits an empty transaction. Nothing is returned, so callers cannot
	 * tell that a rollback happened.
	 */
	public void addList(List<RegionCityModel> lstModel){
		SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			db.beginTransaction();
			for(int i=0;i<lstModel.size();i++){
				db.insertOrThrow("RegionCity", null, lstModel.get(i).toContentValues());
			}
			db.setTransactionSuccessful();
		}
		catch(Exception ex){
			System.out.println("----RegionCityDao addList-->"+ex.getMessage());
		}
		finally{
			// db is null only when getWritableDatabase itself threw. In that case there is no
			// transaction to end or database to close.
			if(db!=null){
				db.endTransaction();
				db.close();
			}		
		}
	}
	
	/**
	 * bindArgs must hold ten values in the column order of the statement, RegionID first and
	 * ThisOrder last. The method returns true only when execSQL completes without an exception.
	 */
	public boolean addOne(Object[] bindArgs){
		SQLiteDatabase db = null;
		boolean result = false;
		try{
			db = helper.getWritableDatabase();
			db.execSQL("INSERT INTO RegionCity (RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder) values (?,?,?,?,?,?,?,?,?,?)", bindArgs);
			result = true;
		}
		catch(Exception ex){
			System.out.println("----RegionCityDao addOne-->"+ex.getMessage());
		}
		finally{
			if(db!=null){
				db.close();
			}		
		}
		
		return result;
	}
	
	/**
	 * Removes every row but keeps the table, so later inserts still work without calling the
	 * constructor again.
	 */
	public boolean deleteAll(){
		SQLiteDatabase db = null;
		boolean result = false;
		try{
			db = helper.getWritableDatabase();
			db.execSQL("delete from RegionCity ");
			result = true;
		}
		catch(Exception ex){
			System.out.println("----RegionCityDao deleteAll-->"+ex.getMessage());
		}
		finally{
			if(db!=null){
				db.close();
			}		
		}
		return result;
	}
	
	/**
	 * The id is joined into the SQL text. A null id gives "RegionID = null", which matches no row
	 * in SQL, so the result is null. The table has no key, so if several rows share the ID, the
	 * loop keeps the last one read. The method returns null when there is no match or an error.
	 */
	public RegionCityModel getModelByID(Integer id){
		SQLiteDatabase db = null;
		RegionCityModel model = null;
		try{
			String sql = "select RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder from RegionCity where RegionID = " +id;
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql,null);
			while(cursor.moveToNext()){
				model = new RegionCityModel();
				model.setRegionID(cursor.getInt(cursor.getColumnIndex("RegionID")));
				model.setParentID(cursor.getInt(cursor.getColumnIndex("ParentID")));
				model.setRegionLevel(cursor.getInt(cursor.getColumnIndex("RegionLevel")));
				
				model.setRegionName(cursor.getString(cursor.getColumnIndex("RegionName")));
				model.setJianPin(cursor.getString(cursor.getColumnIndex("JianPin")));
				model.setPinYin(cursor.getString(cursor.getColumnIndex("PinYin")));
				
				model.setIsCapital(cursor.getInt(cursor.getColumnIndex("IsCapital")));
				model.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude")));
				model.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude"))) ;
				model.setThisOrder(cursor.getInt(cursor.getColumnIndex("ThisOrder"))) ;
			}
		}
		catch(Exception ex){
			System.out.println("----RegionCityDao getModelByID-->"+ex.getMessage());
		}
		finally{
			if(db!=null){
				db.close();
			}
		}
		return model;
	}
	
	/**
	 * The name is passed as a bound parameter. String.valueOf turns a null name into the text
	 * "null", so that case searches for a region literally named null. As with the ID lookup, the
	 * last matching row wins.
	 */
	public RegionCityModel getModelByName(String name){
		SQLiteDatabase db = null;
		RegionCityModel model = null;
		try{
			String sql = "select RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder from RegionCity where RegionName = ? ";
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(name)});
			while(cursor.moveToNext()){
				model = new RegionCityModel();
				model.setRegionID(cursor.getInt(cursor.getColumnIndex("RegionID")));
				model.setParentID(cursor.getInt(cursor.getColumnIndex("ParentID")));
				model.setRegionLevel(cursor.getInt(cursor.getColumnIndex("RegionLevel")));
				
				model.setRegionName(cursor.getString(cursor.getColumnIndex("RegionName")));
				model.setJianPin(cursor.getString(cursor.getColumnIndex("JianPin")));
				model.setPinYin(cursor.getString(cursor.getColumnIndex("PinYin")));
				
				model.setIsCapital(cursor.getInt(cursor.getColumnIndex("IsCapital")));
				model.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude")));
				model.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude"))) ;
				model.setThisOrder(cursor.getInt(cursor.getColumnIndex("ThisOrder"))) ;
			}
		}
		catch(Exception ex){
			System.out.println("----RegionCityDao getModelByName-->"+ex.getMessage());
		}
		finally{
			if(db!=null){
				db.close();
			}
		}
		return model;
	}
	
	/**
	 * Each row becomes a map from column name to the column's value read as a string, so numbers
	 * come back as text, for example "1" for IsCapital. NULL columns become "", so callers cannot
	 * tell NULL from an empty value. Rows are ordered by RegionID. A null pid matches nothing. An
	 * error returns the rows collected so far, possibly none.
	 */
	public List<Map<String,Object>> getMapListByParentID(Integer pid){
		List<Map<String,Object>> lstValue = new ArrayList<Map<String,Object>>();
		
		String sql = "select RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder from RegionCity where ParentID = " +pid+" Order By RegionID ";
		SQLiteDatabase db = null;
		try{
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql,null);
			int columnCount = cursor.getColumnCount();
			while(cursor.moveToNext()){
				Map<String,Object> mapItem = new HashMap<String,Object>(); 
				for(int i=0; i<columnCount;i++){
					String colName = cursor.getColumnName(i);
					String colValue = cursor.getString(cursor.getColumnIndex(colName));
					if(colValue==null){
						colValue = "";
					}
					mapItem.put(colName, colValue);
				}
				lstValue.add(mapItem);
			}
		}
		catch(Exception ex){
			System.out.println("----RegionCityDao getModelListByParentID-->"+ex.getMessage());
		}
		finally{
			if(db!=null){
				db.close();
			}
		}
		return lstValue;
	}
	
	/**
	 * The same "%keyword%" pattern is bound to all three columns, so "bj" matches any row whose
	 * name, JianPin or PinYin contains bj. SQLite LIKE ignores ASCII case. An empty keyword gives
	 * "%%", which matches every non-null value. Results are sorted by PinYin.
	 */
	public List<RegionCityModel> getModelListByKeyword(String keyword){
		//关键字为汉字、拼音或简拼
		List<RegionCityModel> lstModel = new ArrayList<RegionCityModel>();
		String sql = "select RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder from RegionCity "
					+"where RegionName like ? or JianPin like ? or PinYin like ? Order By PinYin ";
		String pattern = "%"+ keyword +"%";
		SQLiteDatabase db = null;
		try{
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql,new String[]{pattern, pattern, pattern});
			while(cursor.moveToNext()){
				RegionCityModel model = new RegionCityModel();
				model.setRegionID(cursor.getInt(cursor.getColumnIndex("RegionID")));
				model.setParentID(cursor.getInt(cursor.getColumnIndex("ParentID")));
				model.setRegionLevel(cursor.getInt(cursor.getColumnIndex("RegionLevel")));
				
				model.setRegionName(cursor.getString(cursor.getColumnIndex("RegionName")));
				model.setJianPin(cursor.getString(cursor.getColumnIndex("JianPin")));
				model.setPinYin(cursor.getString(cursor.getColumnIndex("PinYin")));
				
				model.setIsCapital(cursor.getInt(cursor.getColumnIndex("IsCapital")));
				model.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude")));
				model.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude"))) ;
				model.setThisOrder(cursor.getInt(cursor.getColumnIndex("ThisOrder"))) ;
				
				lstModel.add(model);
			}
		}
		catch(Exception ex){
			System.out.println("----RegionCityDao getModelListByKeyword-->"+ex.getMessage());
		}
		finally{
			if(db!=null){
				db.close();
			}
		}
		return lstModel;
	}
	
	/**
	 * Only rows with IsCapital exactly 1 are returned, sorted by ThisOrder. Any other value,
	 * including NULL, is left out.
	 */
	public List<RegionCityModel> getModelListCapital(){
		List<RegionCityModel> lstModel = new ArrayList<RegionCityModel>();
		String sql = "select RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder from RegionCity "
					+"where IsCapital = 1 Order By ThisOrder ";
		SQLiteDatabase db = null;
		try{
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql,null);
			while(cursor.moveToNext()){
				RegionCityModel model = new RegionCityModel();
				model.setRegionID(cursor.getInt(cursor.getColumnIndex("RegionID")));
				model.setParentID(cursor.getInt(cursor.getColumnIndex("ParentID")));
				model.setRegionLevel(cursor.getInt(cursor.getColumnIndex("RegionLevel")));
				
				model.setRegionName(cursor.getString(cursor.getColumnIndex("RegionName")));
				model.setJianPin(cursor.getString(cursor.getColumnIndex("JianPin")));
				model.setPinYin(cursor.getString(cursor.getColumnIndex("PinYin")));
				
				model.setIsCapital(cursor.getInt(cursor.getColumnIndex("IsCapital")));
				model.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude")));
				model.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude"))) ;
				model.setThisOrder(cursor.getInt(cursor.getColumnIndex("ThisOrder"))) ;
				
				lstModel.add(model);
			}
		}
		catch(Exception ex){
			System.out.println("----RegionCityDao getModelListByKeyword-->"+ex.getMessage());
		}
		finally{
			if(db!=null){
				db.close();
			}
		}
		return lstModel;
	}
	
	/**
	 * Returns every row sorted by PinYin. An error returns whatever rows were read before it.
	 */
	public List<RegionCityModel> getAllModelList(){
		List<RegionCityModel> lstModel = new ArrayList<RegionCityModel>();
		String sql = "select RegionID, ParentID, RegionLevel, RegionName, JianPin, PinYin, IsCapital, Longitude, Latitude, ThisOrder from RegionCity Order By PinYin ";
		SQLiteDatabase db = null;
		try{
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql,null);
			while(cursor.moveToNext()){
				RegionCityModel model = new RegionCityModel();
				model.setRegionID(cursor.getInt(cursor.getColumnIndex("RegionID")));
				model.setParentID(cursor.getInt(cursor.getColumnIndex("ParentID")));
				model.setRegionLevel(cursor.getInt(cursor.getColumnIndex("RegionLevel")));
				
				model.setRegionName(cursor.getString(cursor.getColumnIndex("RegionName")));
				model.setJianPin(cursor.getString(cursor.getColumnIndex("JianPin")));
				model.setPinYin(cursor.getString(cursor.getColumnIndex("PinYin")));
				
				model.setIsCapital(cursor.getInt(cursor.getColumnIndex("IsCapital")));
				model.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude")));
				model.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude"))) ;
				model.setThisOrder(cursor.getInt(cursor.getColumnIndex("ThisOrder"))) ;
				
				lstModel.add(model);
			}
		}
		catch(Exception ex){
			System.out.println("----RegionCityDao getAllModelList-->"+ex.getMessage());
		}
		finally{
			if(db!=null){
				db.close();
			}
		}
		return lstModel;
	}
	
	/**
	 * The count query yields one row with one column, so the loops parse exactly one value. A NULL
	 * is treated as "0". An error also returns 0, which looks the same as an empty table.
	 */
	public int getAllCount(){
		int result = 0;
		SQLiteDatabase db = null;
		String sql = "select Count(1) as datacount from RegionCity ";
		try{
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);
			int columnCount = cursor.getColumnCount();
			while(cursor.moveToNext()){
				for(int i=0; i<columnCount;i++){
					String columnName = cursor.getColumnName(i);
					String colValue = cursor.getString(cursor.getColumnIndex(columnName));
					
					if(colValue==null){
						colValue = "0";
					}
					
					result = Integer.parseInt(colValue);
				}
			}
		}
		catch(Exception ex){
			System.out.println("----RegionCityDao getAllCount-->"+ex.getMessage());
		}
		finally{
			if(db!=null){
				db.close();
			}		
		}
		return result;
	}
	
	/**
	 * "if not exists" lets the constructor run any number of times without error or data loss. The
	 * table declares no key or uniqueness constraint, so addOne and addList can store duplicate
	 * RegionID values. Longitude and Latitude use numeric affinity and are read back with
	 * getFloat.
	 */
	private void createRegionCityTable(){
		final StringBuffer sqlCreateRegionCityModel = new StringBuffer()
			.append("CREATE TABLE if not exists [RegionCity] ( ")
			.append("[RegionID] integer, ")
			.append("[ParentID] integer, ")
			.append("[RegionLevel] integer, ")
			.append("[RegionName] nvarchar(50), ")
			.append("[JianPin] nvarchar(50), ")
			.append("[PinYin] nvarchar(50), ")
			.append("[IsCapital] integer, ")
			.append("[Longitude] numeric, ")
			.append("[Latitude] numeric, ")
			.append("[ThisOrder] integer ")
			.append(");");
		
		
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(sqlCreateRegionCityModel.toString());
	}
}
