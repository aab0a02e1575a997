/*
 * Stores IM conversation records in a local SQLite table through DBHelper and maps its rows to
 * IMConversationModel objects or to string maps. The constructor creates the IM_Conversation table
 * if it is absent, so later calls can assume it exists. Each public method opens its own database
 * handle, runs one statement and closes the handle in finally. Errors are printed and turned into
 * a false, null or empty result rather than thrown. Writes take positional Object arrays whose
 * order must match the placeholders in each statement.
 */
package com.velnoto.company.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnoto.company.db.DBHelper;
import com.velnoto.company.idao.IIMConversationDao;
import com.velnoto.company.model.IMConversationModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实现IIMConversationDao 接口：IM会话数据访问对象
 * */
public class IMConversationDao implements IIMConversationDao {

	/** 提供对本地数据库操作的接口协助类*/
	private DBHelper helper=null;
	/**
	 * Creating the table here lets the other methods skip any schema check; running it on every
	 * construction does no harm because of the if not exists clause.
	 */
	public IMConversationDao(Context context){
		helper=new DBHelper(context);
		createGoodsTable();
	}
	
	/**
	 * 添加一条IM会话
	 * @param values 新的会话内容
	 * */
	@Override
	public boolean addConversation(Object[] values) {
		SQLiteDatabase db=null;
		boolean flag = false;
		try{
			db=helper.getWritableDatabase();
			// values must hold exactly nine entries in the listed column order, for example
			// {imName, appKey, 1, 0, userId, login, nick, name, head}; ID comes from autoincrement
			// and this statement leaves LastConversateTime null.
			db.execSQL("INSERT INTO IM_Conversation (IMUserName, IMAppKey, IsFriend, IsCompany, UserID, LoginName, Nickname, UserName, HeadImage) values (?,?,?,?,?,?,?,?,?)",values);
			// true only means execSQL did not throw, not that a row was checked for duplicates.
			flag = true;
		}catch(Exception ex){
			System.out.println("----addConversation-->"+ex.getMessage());
		} finally {
			if(db != null){
				db.close();
			}
		}
		return flag;
	}
	
	/**
	 * 更新一条IM会话
	 * @param values 更新后的值
	 * */
	@Override
	public boolean updateConversation(Object[] values) {
		SQLiteDatabase db=null;
		boolean flag = false;
		try{
			db=helper.getWritableDatabase();
			// The UserID placeholder is last, so values is the eight new column values followed by
			// the UserID to match; every row with that UserID is overwritten, and a UserID with no
			// row still returns true because nothing throws.
			db.execSQL("UPDATE IM_Conversation set IMUserName = ?, IMAppKey = ?, IsFriend = ?, IsCompany = ?, LoginName = ?, Nickname = ?, UserName = ?, HeadImage = ? WHERE UserID = ? ",values);
			flag = true;
		}catch(Exception ex){
			System.out.println("----updateConversation-->"+ex.getMessage());
		} finally {
			if(db != null){
				db.close();
			}
		}
		return flag;
	}

	/**
	 * 删除一条IM会话
	 * @param ID 删除对象的唯一标识ID
	 * */	
	@Override
	public boolean deleteConversation(Integer ID) {
		SQLiteDatabase db=null;
		boolean flag = false;
		try{
			// Deletes by the autoincrement ID rather than by UserID as the update does; a null ID
			// becomes "ID = null", which in SQL matches no rows, so the result is still true.
			String sql = "delete from IM_Conversation where ID = "+ID;
			db=helper.getWritableDatabase();
			db.execSQL(sql);
			flag = true;
		}catch(Exception ex){
			System.out.println("----deleteConversation-->"+ex.getMessage());
		} finally {
			if(db != null){
				db.close();
			}
		}
		return flag;
	}	
	
	/**
	 * 获取一条IM会话
	 * @param IMUserName
	 * */
	@Override
	public IMConversationModel getModelByIMUserName(String IMUserName) {
		// Stays null when no row matches or when the query throws.
		IMConversationModel model = null;
		SQLiteDatabase db=null;
		String sql = "select * from IM_Conversation where IMUserName = ?";
		try{
			db=helper.getReadableDatabase();
			Cursor cursor=db.rawQuery(sql, new String[]{IMUserName});
			// Each matching row replaces model, so if several rows share the name the last one the
			// cursor returns wins; ID and LastConversateTime are not copied into the model.
			while(cursor.moveToNext()){
				model = new IMConversationModel();
				model.setIMUserName(cursor.getString(cursor.getColumnIndex("IMUserName")));
				model.setIMAppKey(cursor.getString(cursor.getColumnIndex("IMAppKey")));
				model.setIsFriend(cursor.getInt(cursor.getColumnIndex("IsFriend")));
				model.setIsCompany(cursor.getInt(cursor.getColumnIndex("IsCompany")));
				model.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
				model.setLoginName(cursor.getString(cursor.getColumnIndex("LoginName")));
				model.setNickname(cursor.getString(cursor.getColumnIndex("Nickname")));
				model.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
				model.setHeadImage(cursor.getString(cursor.getColumnIndex("HeadImage")));
		    }
		}catch(Exception ex){
			System.out.println("----getConversation-->"+ex.getMessage());
		} finally {
			if(db != null){
				db.close();
			}
		}
		return model;
	}
	
	/**
	 * 获取一条IM会话
	 * @param UserID
	 * */
	@Override
	public IMConversationModel getModelByUserID(String UserID) {
		IMConversationModel model = null;
		SQLiteDatabase db=null;
		String sql = "select * from IM_Conversation where UserID = ?";
		try{
			db=helper.getReadableDatabase();
			Cursor cursor=db.rawQuery(sql, new String[]{UserID});
			// Same column mapping as getModelByIMUserName; with several rows sharing a UserID, the
			// last row returned is kept.
			while(cursor.moveToNext()){
				model = new IMConversationModel();
				model.setIMUserName(cursor.getString(cursor.getColumnIndex("IMUserName")));
				model.setIMAppKey(cursor.getString(cursor.getColumnIndex("IMAppKey")));
				model.setIsFriend(cursor.getInt(cursor.getColumnIndex("IsFriend")));
				model.setIsCompany(cursor.getInt(cursor.getColumnIndex("IsCompany")));
				model.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
				model.setLoginName(cursor.getString(cursor.getColumnIndex("LoginName")));
				model.setNickname(cursor.getString(cursor.getColumnIndex("Nickname")));
				model.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
				model.setHeadImage(cursor.getString(cursor.getColumnIndex("HeadImage")));
		    }
		}catch(Exception ex){
			System.out.println("----getModelByUserID-->"+ex.getMessage());
		} finally {
			if(db != null){
				db.close();
			}
		}
		return model;
	}	
		
	/**
	 * 获取所有的IM会话
	 * */
	@Override
	public List<Map<String, Object>> getAllConversationMapList() {
		List<Map<String, Object>> mapList = new ArrayList<Map<String,Object>>();  
		SQLiteDatabase db=null;
		try{
			db=helper.getReadableDatabase();
			// LastConversateTime has text affinity, so DESC sorts by string comparison and gives
			// newest first only when the stored text sorts that way; an empty table gives an empty
			// list.
			Cursor cursor=db.rawQuery("SELECT * FROM IM_Conversation Order By LastConversateTime DESC ", null);
			int cols_len = cursor.getColumnCount();
			Map<String, Object> map=null;  
			while(cursor.moveToNext()){
				map = new HashMap<String, Object>();  
				for (int i = 0; i < cols_len; i++) {  
					String cols_name = cursor.getColumnName(i);  
					// Every column, including ID and the integer flags, is read as a string, so an
					// IsFriend of 1 arrives as "1"; SQL NULL becomes "" so callers never get null
					// values.
					String cols_value = cursor.getString(cursor.getColumnIndex(cols_name));  
					if (cols_value == null) {  
						cols_value = "";  
					}  
					map.put(cols_name, cols_value);  
				}  
				mapList.add(map);
		    }
		}catch(Exception ex){
			System.out.println("----getAllConversationMapList-->"+ex.getMessage());
		} finally {
			if(db != null){
				db.close();
			}
		}
		return mapList;
	}
	
	/**
	 * 获取所有的IM会话
	 * */
	@Override
	public List<IMConversationModel> getAllConversationModelList() {
		List<IMConversationModel> mList = new ArrayList<IMConversationModel>();
		SQLiteDatabase db=null;
		try{
			db=helper.getReadableDatabase();
			// Same ordering as the map list, but only the nine model fields are kept, so ID and
			// LastConversateTime are dropped.
			Cursor cursor=db.rawQuery("SELECT * FROM IM_Conversation Order By LastConversateTime DESC ", null);
			IMConversationModel model = null;
			while(cursor.moveToNext()){
				model = new IMConversationModel();
				model.setIMUserName(cursor.getString(cursor.getColumnIndex("IMUserName")));
				model.setIMAppKey(cursor.getString(cursor.getColumnIndex("IMAppKey")));
				model.setIsFriend(cursor.getInt(cursor.getColumnIndex("IsFriend")));
				model.setIsCompany(cursor.getInt(cursor.getColumnIndex("IsCompany")));
				model.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
				model.setLoginName(cursor.getString(cursor.getColumnIndex("LoginName")));
				model.setNickname(cursor.getString(cursor.getColumnIndex("Nickname")));
				model.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
				model.setHeadImage(cursor.getString(cursor.getColumnIndex("HeadImage")));
				mList.add(model);
		    }
		}catch(Exception ex){
			System.out.println("----getAllConversationModelList-->"+ex.getMessage());
		} finally {
			if(db != null){
				db.close();
			}
		}
		return mList;
	}

	/**
	 * 创建IM会话表
	 * */
	private void createGoodsTable(){
		// The column names here must match the strings passed to getColumnIndex in the read
		// methods; a mismatch makes the read throw, which the catch turns into a null or partial
		// result.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE if not exists [IM_Conversation] ( ");
		sql.append("[ID] integer primary key autoincrement, ");
		sql.append("[IMUserName] char(36), ");
		sql.append("[IMAppKey] nvarchar(50), ");
		sql.append("[IsFriend] integer, ");
		sql.append("[IsCompany] integer, ");
		sql.append("[UserID] char(36), ");
		sql.append("[LoginName] nvarchar(50), ");
		sql.append("[Nickname] nvarchar(50), ");
		sql.append("[UserName] nvarchar(50), ");
		sql.append("[HeadImage] nvarchar(50), ");
		sql.append("[LastConversateTime] nvarchar(50) ");
		sql.append(");");			
		SQLiteDatabase db=helper.getWritableDatabase();			
		db.execSQL(sql.toString());
	}

}
