/*
 * Creates and opens the app's local SQLite database, which holds one registration table whose
 * column-name constants RegistrationUtilDAO reuses to build its queries and ContentValues.
 * SQLiteOpenHelper calls onCreate only when the database file does not exist yet, and onUpgrade
 * only when DATABASE_VERSION is higher than the version stored in the file.
 */
package com.quavevex.medapps.auscultation.fndbas.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FndMedAppDbHandler extends SQLiteOpenHelper {


    private static final String DATABASE_NAME = "fnd_app.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade does
     * nothing, so tables on existing installs keep their old columns.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_REGISTRATION="registration_tab";
    public static final String COLUMN_REGISTERD="registered";
    public static final String COLUMN_PREMIUM="premium";
    public static final String COLUMN_HASH="hash";
    public static final String COLUMN_FIRST_NAME="firstname";
    public static final String COLUMN_LAST_NAME="lastname";
    public static final String COLUMN_GENDER="gender";
    public static final String COLUMN_COUNTRY="country";
    public static final String COLUMN_PROFESSION="profession";
    public static final String COLUMN_UNIVERSITY="university";
    public static final String COLUMN_EMAIL="email";
    public static final String COLUMN_MOBILE="mobile";


    /**
     * The table has no primary key or constraints, so it can hold several rows;
     * RegistrationUtilDAO.Register deletes every row before inserting, which keeps it to one.
     */
    private static final String REGISTRATION_TABLE_CREATE =
        "CREATE TABLE IF NOT EXISTS "+TABLE_REGISTRATION+" (" +
                COLUMN_REGISTERD + " INTEGER, "+
                COLUMN_PREMIUM + " INTEGER, "+
                COLUMN_HASH + " TEXT," +
                COLUMN_FIRST_NAME + " TEXT," +
                COLUMN_LAST_NAME + " TEXT," +
                COLUMN_GENDER + " TEXT," +
                COLUMN_COUNTRY + " TEXT," +
                COLUMN_PROFESSION + " TEXT," +
                COLUMN_UNIVERSITY + " TEXT," +
                COLUMN_EMAIL + " TEXT," +
                COLUMN_MOBILE + " TEXT" +
                ")";


    public FndMedAppDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(REGISTRATION_TABLE_CREATE);
    }

    /**
     * Left empty, so a version bump neither alters nor drops the table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
