/*
 * SQLite open helper for the app database, which holds a single table of audio library entries. It
 * creates the table on first open and, when the version changes, drops and recreates it,
 * discarding all stored rows.
 */
package com.quavevex.medapps.auscultation.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppMedAppDbHandler extends SQLiteOpenHelper
{
    //constants
    public static final String COLUMN_ID = "id";

    public static final String TABLE_LIB_AUDIOS="lib_audios_tab";
    public static final String COLUMN_AUDIO_KEY = "audio_key";
    public static final String COLUMN_CATEGORY="category";
    public static final String COLUMN_AUDIO_NAME="audio_name";
    public static final String COLUMN_AUDIO_PATH="path";
    public static final String COLUMN_IMAGE_PATH="image_path";
    public static final String COLUMN_DESCRIPTION="description";
    public static final String COLUMN_ORDER="sort_order";
    public static final String COLUMN_FREE="is_free";
    public static final String COLUMN_OFFERED="offered";
    public static final String COLUMN_PROMOTION="promotion";


    //database
    private static final String DATABASE_NAME = "medapps_auscul_app.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which deletes every stored
     * audio row.
     */
    private static final int DATABASE_VERSION = 1;
    //sql
    private static final String LIB_AUDIO_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS "+TABLE_LIB_AUDIOS+" ("
                    +"id INTEGER, "
                    +COLUMN_AUDIO_KEY+" TEXT, "
                    +COLUMN_CATEGORY+" TEXT, "
                    +COLUMN_AUDIO_NAME+" TEXT, "
                    +COLUMN_AUDIO_PATH+" TEXT, "
                    +COLUMN_IMAGE_PATH+" TEXT, "
                    +COLUMN_DESCRIPTION+" TEXT, "
                    +COLUMN_ORDER+" INTEGER , "
                    +COLUMN_FREE+" INTEGER,"
                    +COLUMN_OFFERED+" INTEGER, "
                    +COLUMN_PROMOTION+" INTEGER)";

    public AppMedAppDbHandler(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(LIB_AUDIO_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

        // Dropping first means upgrades keep no data; the table is repopulated only by a later
        // content sync.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIB_AUDIOS);
        db.execSQL(LIB_AUDIO_TABLE_CREATE);

    }
}
