/*
 * Opens the app's SQLite file velnoto_company.db at schema version 4 through SQLiteOpenHelper. The
 * create and upgrade hooks are empty, so the DAOs create their own tables. A static helper drops
 * the three region tables.
 */
package com.velnoto.company.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static String db_name = "velnoto_company.db";
    private static int version = 4;

    /**
     * Leaves a new database without tables; VolunteerDao adds its table with CREATE TABLE IF NOT
     * EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public DBHelper(Context context){
        super(context, db_name, null, version);
    }

    public static void deleteDatabase(Context context){
        try {
            DBHelper helper = new DBHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();

            db.execSQL("DROP TABLE IF EXISTS [RegionCity]");
            db.execSQL("DROP TABLE IF EXISTS [RegionCountry]");
            db.execSQL("DROP TABLE IF EXISTS [RegionProvince]");
        }
        catch(Exception ex){
            System.out.println("----DBHelper deleteDatabase-->"+ex.getMessage());
        }
    }
}
