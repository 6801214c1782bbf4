/*
 * Keeps app notifications in a local SQLite table named notifications inside Shomvob.db, at schema
 * version 1. Callers add rows with insertData, read all rows with getData or only unread rows
 * (is_read=0) with getData2, delete one row by id with deleteData, and mark all unread rows as
 * read with update_data. getData and getData2 return an open cursor, and closing it is left to the
 * caller.
 */
package com.example.shomvob_v3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;
import java.util.TimeZone;

public class DBHelper  extends SQLiteOpenHelper {


    public DBHelper(Context context) {
        super(context, "Shomvob.db",null,1);
    }


    @Override
    public void onCreate(SQLiteDatabase DB) {
        // A new row gets is_read 0 from the default, so it counts as unread until update_data
        // runs.
        DB.execSQL("CREATE TABLE if not exists notifications(id INTEGER primary key, title TEXT, body TEXT, time TEXT, image_url TEXT, deeplink TEXT, is_read INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public boolean insertData(String title,String body,String time,String image_url,String deeplink){
        // A null or empty title is rejected before the database is opened, while body, time,
        // image_url and deeplink may be null.
        if(title == null || title.equals(""))
        {
            return false;
        }
        SQLiteDatabase DB = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title",title);
        contentValues.put("body", body);
        contentValues.put("time", time);
        contentValues.put("image_url",image_url);
        contentValues.put("deeplink", deeplink);
        contentValues.put("is_read", 0);
        // insert returns -1 on failure and otherwise the new row id, which is turned into a
        // boolean here.
        long result=DB.insert("notifications",null,contentValues);
        if (result==-1)
            return  false;
        else
            return true;
    }

    public Cursor getData(){
        SQLiteDatabase DB = this.getReadableDatabase();
        Cursor cursor = DB.rawQuery("SELECT * FROM notifications", null);
        return cursor;
    }

    public Cursor getData2(){
        SQLiteDatabase DB = this.getReadableDatabase();
        Cursor cursor;
        try{
            // If this query throws, the catch adds is_read with default 0, so every existing row
            // reads as unread, and then runs the same query once more. A second failure is not
            // caught.
            cursor = DB.rawQuery("SELECT * FROM notifications WHERE is_read=?", new String[]{Integer.toString(0)});
        }
        catch(Exception e){
            // older databases may lack the is_read column
            DB.execSQL("ALTER TABLE notifications ADD COLUMN is_read INTEGER DEFAULT 0");
            cursor = DB.rawQuery("SELECT * FROM notifications WHERE is_read=?", new String[]{Integer.toString(0)});
        }

        return cursor;
    }

    private boolean field_exists()
    {
        SQLiteDatabase DB = this.getReadableDatabase();

        Cursor cursor = DB.rawQuery("SELECT * FROM notifications WHERE name=?",
                                        new String[]{"is_read"}, null);

        if (cursor != null) {
            if(cursor.moveToFirst()){
                cursor.close();
                return false;
            }
        }
        cursor.close();
        return true;
    }

    public boolean deleteData(int row_id){
        SQLiteDatabase DB = this.getReadableDatabase();

        // Checks that the row exists first, so deleteData(7) with no row 7 gives a count of 0 and
        // returns false without calling delete.
        Cursor cursor = DB.rawQuery("SELECT * FROM notifications WHERE id=?", new String[]{Integer.toString(row_id)});
        if(cursor.getCount()>0) {
            long result = DB.delete("notifications", "id=?", new String[]{Integer.toString(row_id)});
            if (result == -1)
                return false;
            else
                return true;
        }else{
            return false;
        }
    }

    public boolean update_data(){

        SQLiteDatabase DB = this.getReadableDatabase();
        // Counts unread rows first. When there are none it returns false, so false can mean there
        // was nothing to mark as well as a failure.
        Cursor cursor = DB.rawQuery("SELECT * FROM notifications WHERE is_read=?", new String[]{Integer.toString(0)});
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_read", 1);

        if(cursor.getCount()>0){
            long result = DB.update("notifications", contentValues,"is_read=?",new String[]{Integer.toString(0)});
            if(result==-1)
                return false;
            else
                return true;
        }else{
            return false;
        }
    }

    public long getCurrentTime() {
        // getTimeInMillis gives milliseconds since the epoch. The zone changes the calendar's
        // field values but not this number.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka"));
        return now.getTimeInMillis();
    }
}
