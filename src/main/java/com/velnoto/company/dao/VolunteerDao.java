/*
 * Keeps volunteer records in the local SQLite table Volunteer, reached through DBHelper, and makes
 * sure the table exists as soon as an instance is built. Writes come in two forms: a list of
 * models turned into ContentValues inside one transaction, or one positional parameter array.
 * Reads rebuild a VolunteerModel by UserID. Each public method opens its own database handle and
 * closes it in finally. Errors are printed and swallowed, so callers only ever see false or null.
 */
package com.velnoto.company.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnoto.company.db.DBHelper;
import com.velnoto.company.idao.IVolunteerDao;
import com.velnoto.company.model.VolunteerModel;

import java.util.List;

public class VolunteerDao implements IVolunteerDao {

    /**
     * All methods share this helper; each call asks it for a fresh database handle rather than
     * keeping one open.
     */
    private DBHelper helper = null;

    public VolunteerDao(Context context){
        helper = new DBHelper(context);
        // DBHelper.onCreate creates no tables, so the table is made here before any other method
        // runs. IF NOT EXISTS makes building several instances harmless.
        createActivityTable();
    }

    @Override
    public void addList(List<VolunteerModel> models) {
        SQLiteDatabase db = null;

        try {
            db=helper.getWritableDatabase();
            db.beginTransaction();//手动设置开始事务
            for(int i=0;i<models.size();i++){
                ContentValues contentValues = models.get(i).toContentValues();
                // insertOrThrow throws on a failed row, which skips setTransactionSuccessful. The
                // whole batch then rolls back: if the third of five rows fails, none of the five
                // are kept.
                db.insertOrThrow("Volunteer", null,contentValues);
            }
            db.setTransactionSuccessful();
        }
        catch(Exception ex){
            System.out.println("----VolunteerDao addList-->"+ex.getMessage());
        }
        finally {
            if(db!=null) {
                // endTransaction commits only when the transaction was marked successful, and it
                // has to run before close.
                db.endTransaction();
                db.close();
            }
        }
    }

    @Override
    public boolean addOne(Object[] parms) {
        boolean ret = false;
        SQLiteDatabase db = null;
        try{
            db=helper.getWritableDatabase();
            // parms must hold exactly sixteen values in this column order, with Longitude before
            // Latitude. A wrong count makes execSQL throw, and the method returns false.
            db.execSQL("INSERT INTO Volunteer (UserID, LoginName, UserName, Nickname, VolunteerCode, HeadImage, EnterpriseName, PartyID, " +
                    "PartyName, PartyNameShort, PartyImage, SkillTypeName, Longitude, Latitude, IMUserID, IMUserName) values " +
                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",parms);
            ret = true;
        }
        catch(Exception ex){
            System.out.println("----VolunteerDao addOne-->"+ex.getMessage());
        }
        finally{
            if(db!=null){
                db.close();
            }
        }
        return ret;
    }

    @Override
    public boolean deleteAll() {
        boolean ret =false;
        SQLiteDatabase db = null;
        try{
            db=helper.getWritableDatabase();
            // Removes every row but keeps the table, so later inserts need no new CREATE.
            db.execSQL("delete from Volunteer");
            ret=true;
        }
        catch(Exception ex){
            System.out.println("----VolunteerDao deleteAll-->"+ex.getMessage());
        }
        finally{
            if(db!=null){
                db.close();
            }
        }
        return ret;
    }

    @Override
    public VolunteerModel getModel(String userId) {
        VolunteerModel ret = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try{
            String sql = "select * from Volunteer where UserID = ? ";

            db = helper.getReadableDatabase();
            // Because userId is a String, String.valueOf picks the Object overload, so a null id
            // becomes the text "null" and matches no real UserID.
            cursor = db.rawQuery(sql,new String[]{String.valueOf(userId)});
            // If several rows share a UserID, each one overwrites ret and the last row wins; with
            // no rows, ret stays null.
            while(cursor.moveToNext()){
                ret = new VolunteerModel();
                ret.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
                ret.setLoginName(cursor.getString(cursor.getColumnIndex("LoginName")));
                ret.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
                ret.setNickname(cursor.getString(cursor.getColumnIndex("Nickname")));
                ret.setVolunteerCode(cursor.getString(cursor.getColumnIndex("VolunteerCode")));
                ret.setHeadImage(cursor.getString(cursor.getColumnIndex("HeadImage")));
                ret.setEnterpriseName(cursor.getString(cursor.getColumnIndex("EnterpriseName")));
                ret.setPartyID(cursor.getInt(cursor.getColumnIndex("PartyID")));
                ret.setPartyName(cursor.getString(cursor.getColumnIndex("PartyName")));
                ret.setPartyNameShort(cursor.getString(cursor.getColumnIndex("PartyNameShort")));
                ret.setPartyImage(cursor.getString(cursor.getColumnIndex("PartyImage")));
                ret.setSkillTypeName(cursor.getString(cursor.getColumnIndex("SkillTypeName")));
                // Latitude and Longitude are stored as numeric but read as float, which keeps only
                // about seven significant digits.
                ret.setLatitude(cursor.getFloat(cursor.getColumnIndex("Latitude")));
                ret.setLongitude(cursor.getFloat(cursor.getColumnIndex("Longitude")));

                ret.setIMUserID(cursor.getString(cursor.getColumnIndex("IMUserID")));
                ret.setIMUserName(cursor.getString(cursor.getColumnIndex("IMUserName")));
            }
        }
        catch(Exception ex){
            System.out.println("----VolunteerDao getModel-->"+ex.getMessage());
        }
        finally{
            // The cursor is closed before the database it reads from.
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null){
                db.close();
            }
        }
        return ret;
    }

    /**
     * Builds the DDL for Volunteer; its column order matches the INSERT list in addOne.
     */
    private void createActivityTable(){
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("CREATE TABLE if not exists [Volunteer] ( ");
        //UserID, LoginName, UserName, Nickname, VolunteerCode, HeadImage, EnterpriseName, PartyID, PartyName, PartyNameShort, PartyImage, SkillTypeName
        stringBuffer.append("[UserID] char(36), ");
        stringBuffer.append("[LoginName] nvarchar(50), ");
        stringBuffer.append("[UserName] nvarchar(50), ");
        stringBuffer.append("[Nickname] nvarchar(50), ");
        stringBuffer.append("[VolunteerCode] nvarchar(50), ");
        stringBuffer.append("[HeadImage] nvarchar(50), ");
        stringBuffer.append("[EnterpriseName] nvarchar(50), ");
        stringBuffer.append("[PartyID] integer, ");
        stringBuffer.append("[PartyName] nvarchar(50), ");
        stringBuffer.append("[PartyNameShort] nvarchar(50), ");
        stringBuffer.append("[PartyImage] nvarchar(50), ");
        stringBuffer.append("[SkillTypeName] nvarchar(100), ");
        stringBuffer.append("[Longitude] numeric, ");
        stringBuffer.append("[Latitude] numeric, ");

        stringBuffer.append("[IMUserID] nvarchar(50), ");
        stringBuffer.append("[IMUserName] nvarchar(50) ");

        stringBuffer.append(");");

        // This has no try/catch, so a failure here propagates out of the constructor.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(stringBuffer.toString());
    }
}
