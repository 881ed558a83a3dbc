package com.quavevex.medapps.auscultation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavevex.medapps.auscultation.objects.Library;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads, the audio library and its translations in medapps.db, and the registered user's email and
 * hash. An ad is one row per language and page (1 main screen, 2 more screen, 3 bottom bar).
 */
public class AppUtilDAO {

    private static final String AD_ROW = MedAppDbHandler.COLUMN_LNG_CODE + "=? AND " + MedAppDbHandler.COLUMN_PAGE_ID + "=?";
    private final MedAppDbHandler dbhandler;
    private final RegistrationUtilDAO regDAO;

    public AppUtilDAO(Context context) {
        dbhandler = new MedAppDbHandler(context);
        regDAO = new RegistrationUtilDAO(context);
    }

    private SQLiteDatabase db() {
        return dbhandler.getWritableDatabase();
    }

    public void RemoveAllADz() {
        db().delete(MedAppDbHandler.TABLE_ADZ, null, null);
    }

    public void RemoveAD(String lang, int pageId) {
        db().delete(MedAppDbHandler.TABLE_ADZ, AD_ROW, new String[]{lang, String.valueOf(pageId)});
    }

    /**
     * Updates the ad of that language and page, or adds it. The ad table keeps no action type.
     */
    public void UpdateAD(String lang, int pageId, String navUrl, String imageUrl, String actionType) {
        ContentValues values = new ContentValues();
        values.put(MedAppDbHandler.COLUMN_NAVURL, navUrl);
        values.put(MedAppDbHandler.COLUMN_IMAGEURL, imageUrl);
        if (db().update(MedAppDbHandler.TABLE_ADZ, values, AD_ROW, new String[]{lang, String.valueOf(pageId)}) == 0) {
            values.put(MedAppDbHandler.COLUMN_LNG_CODE, lang);
            values.put(MedAppDbHandler.COLUMN_PAGE_ID, pageId);
            db().insert(MedAppDbHandler.TABLE_ADZ, null, values);
        }
    }

    public void UpdateADImage(String lang, int pageId, byte[] png) {
        ContentValues values = new ContentValues();
        values.put(MedAppDbHandler.COLUMN_IMAGEDATA, png);
        db().update(MedAppDbHandler.TABLE_ADZ, values, AD_ROW, new String[]{lang, String.valueOf(pageId)});
    }

    /** The ad's image URL, or "NA" when there is no such ad. */
    public String GetImageUrl(String lang, int pageId) {
        return GetAdText(MedAppDbHandler.COLUMN_IMAGEURL, lang, pageId);
    }

    /** The ad's link, or "NA" when there is no such ad. */
    public String GetNavUrl(String lang, int pageId) {
        return GetAdText(MedAppDbHandler.COLUMN_NAVURL, lang, pageId);
    }

    private String GetAdText(String column, String lang, int pageId) {
        try (Cursor cursor = db().query(MedAppDbHandler.TABLE_ADZ, new String[]{column}, AD_ROW,
                new String[]{lang, String.valueOf(pageId)}, null, null, null)) {
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "NA";
        }
    }

    /** The downloaded ad image, or null when none is stored. */
    public Bitmap GetBitmap(String lang, int pageId) {
        try (Cursor cursor = db().query(MedAppDbHandler.TABLE_ADZ, new String[]{MedAppDbHandler.COLUMN_IMAGEDATA}, AD_ROW,
                new String[]{lang, String.valueOf(pageId)}, null, null, null)) {
            if (!cursor.moveToFirst() || cursor.getBlob(0) == null)
                return null;
            return BitmapFactory.decodeByteArray(cursor.getBlob(0), 0, cursor.getBlob(0).length);
        }
    }

    /** Removes the library and its translations; false if that failed. */
    public boolean ClearContent() {
        try {
            db().delete(MedAppDbHandler.TABLE_LIB_AUDIOS, null, null);
            db().delete(MedAppDbHandler.TABLE_TRANSLATION, null, null);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /** The audio key names both the sound (raw) and its waveform (drawable). */
    public void InsertAudio(int id, String audioKey, String category, String audioName, String description, int audioOrder, int available) {
        ContentValues values = new ContentValues();
        values.put(MedAppDbHandler.COLUMN_ID, id);
        values.put(MedAppDbHandler.COLUMN_AUDIO_KEY, audioKey);
        values.put(MedAppDbHandler.COLUMN_CATEGORY, category);
        values.put(MedAppDbHandler.COLUMN_AUDIO_NAME, audioName);
        values.put(MedAppDbHandler.COLUMN_AUDIO_PATH, audioKey);
        values.put(MedAppDbHandler.COLUMN_IMAGE_PATH, audioKey);
        values.put(MedAppDbHandler.COLUMN_DESCRIPTION, description);
        values.put(MedAppDbHandler.COLUMN_ORDER, audioOrder);
        values.put(MedAppDbHandler.COLUMN_AVAILABLE, available);
        db().insert(MedAppDbHandler.TABLE_LIB_AUDIOS, null, values);
    }

    public void InsertTranslation(int id, String audioKey, String langCode, String audioName, String description) {
        ContentValues values = new ContentValues();
        values.put(MedAppDbHandler.COLUMN_ID, id);
        values.put(MedAppDbHandler.COLUMN_AUDIO_KEY, audioKey);
        values.put(MedAppDbHandler.COLUMN_LNG_CODE, langCode);
        values.put(MedAppDbHandler.COLUMN_AUDIO_NAME, audioName);
        values.put(MedAppDbHandler.COLUMN_DESCRIPTION, description);
        db().insert(MedAppDbHandler.TABLE_TRANSLATION, null, values);
    }

    /**
     * The category's sounds in their order, named and described in the given language where a
     * translation exists. The library itself is English, so English counts as translated.
     */
    public List<Library> GetLibAudio(String category, String langCode) {
        List<Library> items = new ArrayList<>();
        String sql = "SELECT l.audio_name, l.description, l.path, l.image_path, l.available, t.audio_name, t.description"
                + " FROM " + MedAppDbHandler.TABLE_LIB_AUDIOS + " l LEFT JOIN " + MedAppDbHandler.TABLE_TRANSLATION + " t"
                + " ON t.audio_key = l.audio_key AND t.lng_code = ? WHERE l.category = ? ORDER BY l.sort_order";
        try (Cursor cursor = db().rawQuery(sql, new String[]{langCode, category})) {
            while (cursor.moveToNext()) {
                boolean hasTranslation = !cursor.isNull(5);
                items.add(new Library(hasTranslation ? cursor.getString(5) : cursor.getString(0),
                        hasTranslation ? cursor.getString(6) : cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4), hasTranslation || langCode.equals("en")));
            }
        }
        return items;
    }

    public String GetEmail() {
        return regDAO.GetEmail();
    }

    public String GetHash() {
        return regDAO.GetHash();
    }
}
