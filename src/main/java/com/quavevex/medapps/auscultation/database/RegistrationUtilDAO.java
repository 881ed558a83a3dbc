/*
 * Reads and writes the single stored user profile in registration_tab through MedAppDbHandler.
 * Every public method opens the writable database, does one job and closes it before returning,
 * and the database field holds the connection only for that call. Register keeps the table at one
 * row by deleting everything before it inserts. GetUser reads the first row, GetHash and GetEmail
 * take the last row's value, and isRegistered only tests for a registered value of 1.
 */
package com.quavevex.medapps.auscultation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavevex.medapps.auscultation.objects.User;

public class RegistrationUtilDAO {

    /**
     * Created once per DAO. Each getWritableDatabase call on it opens the file again after the
     * previous method closed it.
     */
    SQLiteOpenHelper dbhandler;
    SQLiteDatabase   database;

    public RegistrationUtilDAO(Context context){
        dbhandler = new MedAppDbHandler(context);
    }


    public void Register(User user)
    {
        database = dbhandler.getWritableDatabase();
        // Clearing first means a second registration replaces the earlier profile instead of
        // adding a row.
        database.execSQL("DELETE FROM "+ MedAppDbHandler.TABLE_REGISTRATION);

        ContentValues values = new ContentValues();
        values.put(MedAppDbHandler.COLUMN_REGISTERD,1);
        values.put(MedAppDbHandler.COLUMN_PREMIUM,0);
        values.put(MedAppDbHandler.COLUMN_HASH,"0");
        values.put(MedAppDbHandler.COLUMN_FIRST_NAME,user.GetFirstName());
        values.put(MedAppDbHandler.COLUMN_LAST_NAME,user.GetLastName());
        values.put(MedAppDbHandler.COLUMN_GENDER,user.GetGender());
        values.put(MedAppDbHandler.COLUMN_COUNTRY,user.GetCountry());
        values.put(MedAppDbHandler.COLUMN_PROFESSION,user.GetProfession());
        values.put(MedAppDbHandler.COLUMN_EMAIL,user.GetEmail());
        values.put(MedAppDbHandler.COLUMN_MOBILE,user.GetMobile());
        // ContentValues keeps one value per key, so this put replaces the "0" set above, and the
        // stored hash is the user's.
        values.put(MedAppDbHandler.COLUMN_HASH,user.GetHash());


        database.insert(MedAppDbHandler.TABLE_REGISTRATION,null,values);
        database.close();

    }

    public void UpdateInfo(User user)
    {
        database = dbhandler.getWritableDatabase();

        database.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(MedAppDbHandler.COLUMN_FIRST_NAME,user.GetFirstName());
            cv.put(MedAppDbHandler.COLUMN_LAST_NAME,user.GetLastName());
            cv.put(MedAppDbHandler.COLUMN_COUNTRY,user.GetCountry());
            cv.put(MedAppDbHandler.COLUMN_PROFESSION,user.GetProfession());
            cv.put(MedAppDbHandler.COLUMN_MOBILE,user.GetMobile());
            // A null where clause updates every row, leaving gender, email, hash, registered and
            // premium as they were. On an empty table nothing changes and no row is created.
            database.update(MedAppDbHandler.TABLE_REGISTRATION,cv,null,null);
            // Without this call, endTransaction rolls back, so an exception from update leaves the
            // stored row unchanged.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Returns a User with only its default fields when the table is empty. Otherwise it copies the
     * first row, without hash or university.
     */
    public User GetUser(){

        database = dbhandler.getWritableDatabase();
        User user = new User();
        Cursor cursor = database.rawQuery("SELECT * FROM "+ MedAppDbHandler.TABLE_REGISTRATION,null);

        //Cursor.getCount() returns number of rows in a resultset.
        int count = cursor.getCount();
        if(count >0 && cursor.moveToNext()){
            user.SetFirstName(cursor.getString(cursor.getColumnIndex(MedAppDbHandler.COLUMN_FIRST_NAME)));
            user.SetLastName(cursor.getString(cursor.getColumnIndex(MedAppDbHandler.COLUMN_LAST_NAME)));
            user.SetGender(cursor.getString(cursor.getColumnIndex(MedAppDbHandler.COLUMN_GENDER)));
            user.SetCountry(cursor.getString(cursor.getColumnIndex(MedAppDbHandler.COLUMN_COUNTRY)));
            user.SetProfession(cursor.getString(cursor.getColumnIndex(MedAppDbHandler.COLUMN_PROFESSION)));
            user.SetEmail(cursor.getString(cursor.getColumnIndex(MedAppDbHandler.COLUMN_EMAIL)));
            user.SetMobile(cursor.getString(cursor.getColumnIndex(MedAppDbHandler.COLUMN_MOBILE)));
            // Register always stores 0 here, and nothing in this class writes another value.
            user.SetPremium(cursor.getInt(cursor.getColumnIndex(MedAppDbHandler.COLUMN_PREMIUM)));
        }

       cursor.close();
       database.close();
       return user;
    }

    public void ClearRegistration(){
        database = dbhandler.getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete(MedAppDbHandler.TABLE_REGISTRATION, null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    public boolean isRegistered(){
        database = dbhandler.getWritableDatabase();

        // Only rows whose registered value is exactly 1 count. A row holding 0 or NULL there makes
        // this return false.
        Cursor cursor = database.rawQuery("SELECT 1 FROM "+ MedAppDbHandler.TABLE_REGISTRATION+
                " WHERE "+MedAppDbHandler.COLUMN_REGISTERD+"=1",null);

        //Cursor.getCount() returns number of rows in a resultset.
        int count = cursor.getCount();

        if(count >0){
            cursor.close();
            database.close();
            return true;
        }
        else
        {
            cursor.close();
            database.close();
            return false;
        }

    }

    public String GetHash(){
        database = dbhandler.getWritableDatabase();

        Cursor cursor = database.rawQuery("SELECT "+MedAppDbHandler.COLUMN_HASH+" FROM "+ MedAppDbHandler.TABLE_REGISTRATION,null);

        //Cursor.getCount() returns number of rows in a resultset.
        int count = cursor.getCount();
        // "0" is returned when the table has no rows. A stored NULL makes getString return null
        // instead.
        String hash ="0";

        if(count >0){
            // The loop keeps overwriting, so with several rows the last row's value wins. Register
            // keeps the table to one row.
            while (cursor.moveToNext()) {
                hash = cursor.getString(cursor.getColumnIndex(MedAppDbHandler.COLUMN_HASH));
            }
        }

        cursor.close();
        database.close();
        return hash;

    }

    public String GetEmail(){
        database = dbhandler.getWritableDatabase();

        Cursor cursor = database.rawQuery("SELECT "+MedAppDbHandler.COLUMN_EMAIL+" FROM "+ MedAppDbHandler.TABLE_REGISTRATION,null);

        //Cursor.getCount() returns number of rows in a resultset.
        int count = cursor.getCount();
        // Same defaults as GetHash: "0" for an empty table, otherwise the last row's email.
        String email ="0";

        if(count >0){
            while (cursor.moveToNext()) {
                email = cursor.getString(cursor.getColumnIndex(MedAppDbHandler.COLUMN_EMAIL));
            }
        }

        cursor.close();
        database.close();
        return email;

    }


}
