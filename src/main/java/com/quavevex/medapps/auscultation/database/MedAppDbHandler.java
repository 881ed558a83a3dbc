/*
 * Defines the app's SQLite schema as string constants and creates or upgrades the database through
 * Android's SQLiteOpenHelper. Four tables are built: registration_tab, adz_tab, lib_audios_tab and
 * translation_tab. The column-name constants are public, so the DAO classes build their queries
 * from the same names. On first open, onCreate builds all four tables and seeds adz_tab with
 * eighteen placeholder rows. On an upgrade from version 1, only adz_tab is dropped, rebuilt and
 * reseeded, so the other tables keep their rows. No table declares a primary key or unique
 * constraint, so the database rejects no duplicate rows.
 */
package com.quavevex.medapps.auscultation.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MedAppDbHandler extends SQLiteOpenHelper {

    /**
     * This is the file name the helper opens. Changing it makes the helper create and open a new,
     * empty database instead of the existing one.
     */
    private static final String DATABASE_NAME = "medapps.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes the
     * next open call onUpgrade with the stored value as oldVersion, so each new value needs a
     * matching branch there.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String TABLE_REGISTRATION = "registration_tab";
    /**
     * id is not part of registration_tab's CREATE statement. It is used only by adz_tab,
     * lib_audios_tab and translation_tab, and it has no autoincrement, so every insert must supply
     * it.
     */
    public static final String COLUMN_ID = "id";
    /**
     * Stored as INTEGER. RegistrationUtilDAO writes 1 here on registration, and its isRegistered
     * test matches exactly 1.
     */
    public static final String COLUMN_REGISTERD = "registered";
    public static final String COLUMN_PREMIUM = "premium";
    public static final String COLUMN_HASH = "hash";
    public static final String COLUMN_FIRST_NAME = "firstname";
    public static final String COLUMN_LAST_NAME = "lastname";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_COUNTRY = "country";
    public static final String COLUMN_PROFESSION = "profession";
    public static final String COLUMN_UNIVERSITY = "university";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_MOBILE = "mobile";



    /**
     * translation_tab reuses the audio_key, audio_name, description, s1, s2, n1 and n2 names from
     * lib_audios_tab and adds lng_code. Renaming one of these shared constants renames the column
     * in every table that uses it.
     */
    public static final String TABLE_TRANSLATION = "translation_tab";
    public static final String COLUMN_AUDIO_KEY = "audio_key";
    public static final String COLUMN_LNG_CODE = "lng_code";
    public static final String COLUMN_AUDIO_NAME = "audio_name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_S1 = "s1";
    public static final String COLUMN_S2 = "s2";
    public static final String COLUMN_N1 = "n1";
    public static final String COLUMN_N2 = "n2";



    public static final String TABLE_LIB_AUDIOS = "lib_audios_tab";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_AUDIO_PATH = "path";
    public static final String COLUMN_IMAGE_PATH = "image_path";
    /**
     * The stored name is sort_order. ORDER is an SQL keyword, so queries must use this constant's
     * value rather than the bare word.
     */
    public static final String COLUMN_ORDER = "sort_order";
    public static final String COLUMN_AVAILABLE = "available";




    /**
     * InsertAdzData creates exactly one row for each combination of page 1 to 3 and lng_code.
     * Nothing in the schema enforces that uniqueness.
     */
    public static final String TABLE_ADZ  = "adz_tab";
    public static final String COLUMN_PAGE_ID = "page";
    /**
     * A BLOB column. Every seeded row leaves it null, so readers must cope with a missing image.
     */
    public static final String COLUMN_IMAGEDATA = "imagedata";
    public static final String COLUMN_NAVURL = "navurl";
    public static final String COLUMN_IMAGEURL = "imageurl";



    /**
     * Every CREATE uses IF NOT EXISTS, so running it against a file that already has the table
     * leaves the old table and its rows untouched. This is why onUpgrade drops adz_tab first.
     */
    private static final String REGISTRATION_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_REGISTRATION +" (" +
            COLUMN_REGISTERD +" INTEGER, "+
            COLUMN_PREMIUM +" INTEGER, "+
            COLUMN_HASH +" TEXT,"+
            COLUMN_FIRST_NAME+" TEXT,"+
            COLUMN_LAST_NAME +" TEXT,"+
            COLUMN_GENDER +" TEXT,"+
            COLUMN_COUNTRY +" TEXT,"+
            COLUMN_PROFESSION +" TEXT,"+
            COLUMN_UNIVERSITY +" TEXT,"+
            COLUMN_EMAIL +" TEXT,"+
            COLUMN_MOBILE +" TEXT)";

    private static final String TABLE_ADZ_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_ADZ +" (" +
            COLUMN_ID +" INTEGER, "+
            COLUMN_PAGE_ID +" INTEGER, "+
            COLUMN_LNG_CODE +" TEXT, "+
            COLUMN_IMAGEDATA +" BLOB, "+
            COLUMN_NAVURL +" TEXT, "+
            COLUMN_IMAGEURL +" TEXT  );";



    /**
     * onCreate creates this table and translation_tab empty. Nothing in this class inserts rows
     * into either of them.
     */
    private static final String LIB_AUDIO_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_LIB_AUDIOS +" (" +
            COLUMN_ID +" INTEGER, "+
            COLUMN_AUDIO_KEY +" TEXT, "+
            COLUMN_CATEGORY +" TEXT, "+
            COLUMN_AUDIO_NAME +" TEXT, "+
            COLUMN_AUDIO_PATH +" TEXT, "+
            COLUMN_IMAGE_PATH +" TEXT, "+
            COLUMN_DESCRIPTION +" TEXT, "+
            COLUMN_ORDER +" INTEGER , "+
            COLUMN_AVAILABLE +" INTEGER,"+
            COLUMN_S1 +" TEXT, "+
            COLUMN_S2 +" TEXT, "+
            COLUMN_N1 +" INTEGER,"+
            COLUMN_N2 +" INTEGER)";



    private static final String TRANSLATION_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_TRANSLATION +" (" +
            COLUMN_ID +" INTEGER, "+
            COLUMN_AUDIO_KEY +" TEXT, "+
            COLUMN_LNG_CODE +" TEXT, "+
            COLUMN_AUDIO_NAME +" TEXT, "+
            COLUMN_DESCRIPTION +" TEXT, "+
            COLUMN_S1 +" TEXT, "+
            COLUMN_S2 +" TEXT, "+
            COLUMN_N1 +" INTEGER,"+
            COLUMN_N2 +" INTEGER)";


    /**
     * Passing null as the cursor factory gives default cursors. The file is opened on the first
     * getWritableDatabase or getReadableDatabase call, not here, and that first open is when
     * onCreate or onUpgrade runs.
     */
    public MedAppDbHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);


    }

    /**
     * Runs only when the database file does not yet exist. adz_tab must be created before
     * InsertAdzData runs, because its INSERTs target that table.
     */
    public void onCreate(SQLiteDatabase db){
        db.execSQL(REGISTRATION_TABLE_CREATE);
        db.execSQL(TABLE_ADZ_CREATE);
        db.execSQL(LIB_AUDIO_TABLE_CREATE);
        db.execSQL(TRANSLATION_TABLE_CREATE);

        // Seeding happens in the same open, so a fresh install starts with the eighteen
        // placeholder rows.
        InsertAdzData(db);
    }

    /**
     * Only the step from version 1 is handled. Opening a version 1 file at version 2 drops
     * adz_tab, losing its rows, then recreates and reseeds it, while registration_tab,
     * lib_audios_tab and translation_tab keep their data. Any other oldVersion falls through and
     * changes nothing.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        if(oldVersion == 1 && newVersion >= 2) {
            // The CREATE below uses IF NOT EXISTS, so without this drop the old table would
            // remain. The reseed would then add a second copy of all eighteen rows.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADZ);
            db.execSQL(TABLE_ADZ_CREATE);
            InsertAdzData(db);
        }
    }

    /**
     * Writes eighteen rows. Ids 1 to 12 give pages 1 and 2 in pairs for the lng_code values en,
     * de, es, pt, ru and zh, and ids 13 to 18 give page 3 for the same six codes in the same
     * order. Each row has null imagedata and 'NA' for navurl and imageurl. Nothing checks for
     * existing rows, so this must run only on an empty adz_tab, which both callers ensure.
     */
    private void InsertAdzData(SQLiteDatabase db)
    {
        // For the k-th code, id 2k−1 is page 1 and id 2k is page 2. For example, es is the third
        // code, so it gets ids 5 and 6.
        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (1, 'en',1, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (2,'en', 2, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (3, 'de',1, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (4,'de', 2, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (5, 'es',1, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (6,'es', 2, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (7, 'pt',1, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (8,'pt', 2, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (9, 'ru',1, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (10,'ru', 2, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (11, 'zh',1, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (12,'zh', 2, " +
                        "null,'NA' ,'NA')");

        // From here the ids run from 13 to 18, all with page 3, in the same code order. For
        // example, id 15 is es.
        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (13,'en', 3, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (14,'de', 3, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (15,'es', 3, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (16,'pt', 3, " +
                        "null,'NA' ,'NA')");

        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (17,'ru', 3, " +
                        "null,'NA' ,'NA')");

        // This is the last seeded row. A new code or page needs its own INSERT with the next free
        // id, here 19.
        db.execSQL("INSERT INTO " + TABLE_ADZ +" (" +
                        COLUMN_ID + ", " +
                        COLUMN_LNG_CODE+","+
                        COLUMN_PAGE_ID+","+
                        COLUMN_IMAGEDATA+","+
                        COLUMN_NAVURL+","+
                        COLUMN_IMAGEURL+") " +
                        "Values (18,'zh', 3, " +
                        "null,'NA' ,'NA')");
    }
}
