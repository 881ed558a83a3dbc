/*
 * Stores and reads the single local registration in FndMedAppDbHandler's table, converting between
 * its columns and FndUser. Register replaces the whole table with one row. UpdateInfo and
 * ClearRegistration act on every row, and the getters read only the first row a query returns.
 * Each public method opens the database into the shared database field and closes it before
 * returning, so no method depends on a connection left open by another.
 */
package com.quavevex.medapps.auscultation.fndbas.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavevex.medapps.auscultation.fndbas.objects.FndUser;

public class RegistrationUtilDAO {


    SQLiteOpenHelper dbhandler;
    /**
     * Reassigned at the start of every public method and closed before that method returns.
     */
    SQLiteDatabase database;

    public   RegistrationUtilDAO(Context context){
        dbhandler = new FndMedAppDbHandler(context);
    }

    /**
     * Clears the table, then inserts one row with registered=1, premium=0 and "NA" for gender,
     * university and mobile. The delete and insert run without a transaction, so if the insert
     * fails the table is left empty.
     */
    public void Register(FndUser fndUser){


        database = dbhandler.getWritableDatabase();
        database.execSQL("DELETE FROM "+FndMedAppDbHandler.TABLE_REGISTRATION);
        ContentValues contentValues = new ContentValues();
        contentValues.put(FndMedAppDbHandler.COLUMN_REGISTERD,1);
        contentValues.put(FndMedAppDbHandler.COLUMN_PREMIUM,0);
        contentValues.put(FndMedAppDbHandler.COLUMN_HASH,"0");
        contentValues.put(FndMedAppDbHandler.COLUMN_FIRST_NAME,fndUser.GetFirstName());
        contentValues.put(FndMedAppDbHandler.COLUMN_LAST_NAME,fndUser.GetLastName());
        contentValues.put(FndMedAppDbHandler.COLUMN_GENDER,"NA");
        contentValues.put(FndMedAppDbHandler.COLUMN_COUNTRY,fndUser.GetCountry());
        contentValues.put(FndMedAppDbHandler.COLUMN_PROFESSION,fndUser.GetProfession());
        contentValues.put(FndMedAppDbHandler.COLUMN_UNIVERSITY,"NA");
        contentValues.put(FndMedAppDbHandler.COLUMN_EMAIL,fndUser.GetEmail());
        contentValues.put(FndMedAppDbHandler.COLUMN_MOBILE,"NA");
        // Replaces the "0" put earlier under the same key, because ContentValues keeps one value
        // per column, so the stored hash is fndUser's hash.
        contentValues.put(FndMedAppDbHandler.COLUMN_HASH,fndUser.GetHash());
        database.insert(FndMedAppDbHandler.TABLE_REGISTRATION,null,contentValues);
        database.close();
    }

    /**
     * Overwrites name, country and profession on every row, since the where clause is null, and
     * resets university and mobile to "NA". Email, hash, premium and registered are left
     * unchanged. Closing in finally runs even if the update throws.
     */
    public void UpdateInfo(FndUser fndUser){



        database = dbhandler.getWritableDatabase();
        database.beginTransaction();
        try
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(FndMedAppDbHandler.COLUMN_FIRST_NAME,fndUser.GetFirstName());
            contentValues.put(FndMedAppDbHandler.COLUMN_LAST_NAME,fndUser.GetLastName());
            contentValues.put(FndMedAppDbHandler.COLUMN_COUNTRY,fndUser.GetCountry());
            contentValues.put(FndMedAppDbHandler.COLUMN_PROFESSION,fndUser.GetProfession());
            contentValues.put(FndMedAppDbHandler.COLUMN_UNIVERSITY,"NA");
            contentValues.put(FndMedAppDbHandler.COLUMN_MOBILE,"NA");


            database.update(FndMedAppDbHandler.TABLE_REGISTRATION, contentValues, null, null);

            // Without this mark, endTransaction rolls the update back.
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
            database.close();
        }



    }


    /**
     * Returns a new FndUser filled from the first row. If the table is empty, it returns one with
     * null strings and premium 0. The hash column is not read. The loop returns on its first pass,
     * so later rows are ignored.
     */
    public FndUser GetUser(){
        database = dbhandler.getWritableDatabase();
        FndUser fndUser = new FndUser();

        Cursor cursor = database.rawQuery("SELECT * FROM "+FndMedAppDbHandler.TABLE_REGISTRATION,null);

        if(cursor.getCount()>0){

            while (cursor.moveToNext()) {

                fndUser.SetFirstName( cursor.getString(cursor.getColumnIndex(FndMedAppDbHandler.COLUMN_FIRST_NAME)));
                fndUser.SetLastName( cursor.getString(cursor.getColumnIndex(FndMedAppDbHandler.COLUMN_LAST_NAME)));
                fndUser.SetCountry( cursor.getString(cursor.getColumnIndex(FndMedAppDbHandler.COLUMN_COUNTRY)));
                fndUser.SetProfession( cursor.getString(cursor.getColumnIndex(FndMedAppDbHandler.COLUMN_PROFESSION)));
                fndUser.SetEmail( cursor.getString(cursor.getColumnIndex(FndMedAppDbHandler.COLUMN_EMAIL)));
                fndUser.SetPremium( cursor.getInt(cursor.getColumnIndex(FndMedAppDbHandler.COLUMN_PREMIUM)));

                // This return path skips the close calls after the loop, so the cursor and
                // database must be closed here.
                cursor.close();

                database.close();
                return fndUser;
            }
        }
        cursor.close();
        database.close();
        return fndUser;

    }
    /**
     * After this, isRegistered returns false and GetHash, GetEmail and GetCountry return "0".
     */
    public void ClearRegistration(){


        database = dbhandler.getWritableDatabase();
        database.beginTransaction();
        try
        {



            database.delete(FndMedAppDbHandler.TABLE_REGISTRATION,null, null);

            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * True when any row has registered=1. Register always writes 1, so this stays true after
     * Register until ClearRegistration runs.
     */
    public boolean isRegistered(){
        database = dbhandler.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT 1 FROM "+FndMedAppDbHandler.TABLE_REGISTRATION+" WHERE "+FndMedAppDbHandler.COLUMN_REGISTERD+"=1",null);
        if(cursor.getCount()>0){

            cursor.close();

            database.close();
            return true;

        }else{

            cursor.close();

            database.close();
            return false;
        }
    }

    /**
     * Returns the first row's hash, or "0" when the table is empty. A row whose hash is NULL
     * yields null, not "0".
     */
    public String GetHash(){
        database = dbhandler.getWritableDatabase();
        String hash;
        Cursor cursor = database.rawQuery("SELECT hash FROM "+FndMedAppDbHandler.TABLE_REGISTRATION,null);

        if(cursor.getCount()>0){

            while (cursor.moveToNext()) {

                hash = cursor.getString(cursor.getColumnIndex("hash"));
                cursor.close();
                database.close();
                return hash;
            }

        }

        cursor.close();

        database.close();
        return "0";


    }

    /**
     * Same pattern as GetHash: returns the first row's email, or "0" when the table is empty.
     */
    public String GetEmail(){
        database = dbhandler.getWritableDatabase();
        String email;
        Cursor cursor = database.rawQuery("SELECT email FROM "+FndMedAppDbHandler.TABLE_REGISTRATION,null);

        if(cursor.getCount()>0){

            while (cursor.moveToNext()) {

                email = cursor.getString(cursor.getColumnIndex(FndMedAppDbHandler.COLUMN_EMAIL));


                cursor.close();


                database.close();
                return email;
            }

        }

        cursor.close();

        database.close();
        return "0";


    }

    /**
     * Same pattern as GetHash: returns the first row's country, or "0" when the table has no rows.
     */
    public String GetCountry(){
        database = dbhandler.getWritableDatabase();
        String country;
        Cursor cursor = database.rawQuery("SELECT country FROM "+FndMedAppDbHandler.TABLE_REGISTRATION,null);

        if(cursor.getCount()>0){

            while (cursor.moveToNext()) {

                country = cursor.getString(cursor.getColumnIndex(FndMedAppDbHandler.COLUMN_COUNTRY));


                cursor.close();


                database.close();
                return country;
            }

        }

        cursor.close();

        database.close();
        return "0";


    }



}
