/*
 * Data access for the audio library table: it opens a writable database, clears the table, inserts
 * rows, and reads rows back as LibraryItem lists sorted by sort_order. The database field is set
 * only by open, which the constructor calls, so the other methods rely on that field and on close
 * not having been called without a later open. Both read methods map the three integer flag
 * columns to booleans, treating 0 as false and any other value as true.
 */
package com.quavevex.medapps.auscultation.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavevex.medapps.auscultation.app.objects.LibraryItem;

import java.util.ArrayList;

public class AppUtilDAO
{
    //variables
    SQLiteDatabase database;
    /**
     * Typed as the base helper class, but the constructor always assigns an AppMedAppDbHandler,
     * whose onCreate and onUpgrade define the schema.
     */
    SQLiteOpenHelper dbhandler;
    public AppUtilDAO(Context context)
    {
        dbhandler = new AppMedAppDbHandler(context);
        open();
    }
    public void open()
    {
        // Opening the database can run the helper's onCreate or onUpgrade, so the first call may
        // create the table or drop the existing rows.
        database =dbhandler.getWritableDatabase();
    }
    public void close()
    {
        // Closes the helper's database; the database field still points to it, so open must be
        // called again before any further query.
        dbhandler.close();
    }
    public boolean ClearContent()
    {
        boolean isSucess=true;
        try
        {
            // Deletes every row in one statement; any exception is caught and reported as a false
            // return instead of being thrown.
            database.execSQL("DELETE FROM "+AppMedAppDbHandler.TABLE_LIB_AUDIOS);

        }
        catch(Exception ex)
        {
            isSucess=false;
        }
        return isSucess;
    }

    /**
     * The audio key is stored in the key, path and image path columns alike, so all three hold the
     * same value for every row inserted here.
     */
    public void AddAudio(int id, String audio_key,String category,String audio_name,String description,int sort_order,int is_free,int offered,int promotion)
    {
        ContentValues cv = new ContentValues();

        cv.put(AppMedAppDbHandler.COLUMN_ID, id);
        cv.put(AppMedAppDbHandler.COLUMN_AUDIO_KEY, audio_key);
        cv.put(AppMedAppDbHandler.COLUMN_CATEGORY, category);
        cv.put(AppMedAppDbHandler.COLUMN_AUDIO_NAME, audio_name);
        cv.put(AppMedAppDbHandler.COLUMN_AUDIO_PATH, audio_key);
        cv.put(AppMedAppDbHandler.COLUMN_IMAGE_PATH, audio_key);
        cv.put(AppMedAppDbHandler.COLUMN_DESCRIPTION, description);
        cv.put(AppMedAppDbHandler.COLUMN_ORDER, sort_order);
        //todo: remove in future
        cv.put(AppMedAppDbHandler.COLUMN_FREE,is_free);
        cv.put(AppMedAppDbHandler.COLUMN_OFFERED,offered);
        cv.put(AppMedAppDbHandler.COLUMN_PROMOTION,promotion);

        // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing; that
        // result is not passed back, so the caller gets no signal either way.
        database.insert(AppMedAppDbHandler.TABLE_LIB_AUDIOS, null, cv);
    }

    public ArrayList<LibraryItem> GetLibAudio(String category)
    {
        ArrayList<LibraryItem> itemsLst=new ArrayList<LibraryItem>();
        // The column names in this select match the column constants, which is what lets the
        // getColumnIndex lookups below find each value by name.
        String aSql="SELECT li.audio_key," +
                "li.category," +
                "li.audio_name," +
                "li.description," +
                "li.image_path," +
                "li.path,"+
                "is_free,"+
                "offered,"+
                "promotion"+
                " FROM "+AppMedAppDbHandler.TABLE_LIB_AUDIOS+" li " +
                "WHERE li.category=?"+
                " ORDER BY "+AppMedAppDbHandler.COLUMN_ORDER+" ASC";
        // The category is bound as a parameter rather than concatenated; String.valueOf turns a
        // null category into the text "null", which matches only rows storing that literal.
        Cursor catCursor = database.rawQuery(aSql, new String[]{String.valueOf(category)});
        // With no matching rows the loop is skipped and an empty list is returned, never null.
        if(catCursor.getCount()>0)
        {
            while (catCursor.moveToNext())
            {
                LibraryItem item=new LibraryItem();

                item.setAudioKey(catCursor.getString(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_AUDIO_KEY)));
                item.setCategory(catCursor.getString(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_CATEGORY)));
                item.setDescription(catCursor.getString(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_DESCRIPTION)));
                item.setName(catCursor.getString(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_AUDIO_NAME)));
                item.setAudioPath(catCursor.getString(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_AUDIO_PATH)));
                item.setAudioImagePath(catCursor.getString(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_IMAGE_PATH)));

                // For example, a stored is_free of 2 gives true, and only 0 gives false.
                if(catCursor.getInt(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_FREE))==0)
                    item.setIsFree(false);
               else
                    item.setIsFree(true);

                if(catCursor.getInt(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_OFFERED))==0)
                    item.setOffered(false);
                else
                    item.setOffered(true);

                if(catCursor.getInt(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_PROMOTION))==0)
                    item.setIsPromotion(false);
                else
                    item.setIsPromotion(true);

                itemsLst.add(item);

            }//while
        }//if

        // Closed after the read loop so the cursor is released on both the empty and the filled
        // path.
        catCursor.close();
        return itemsLst;
    }//GetLibAudio
    /**
     * Same mapping as GetLibAudio but without the category filter, returning every row ordered by
     * sort_order.
     */
    public ArrayList<LibraryItem> GetAllLibAudio()
    {
        ArrayList<LibraryItem> itemsLst=new ArrayList<LibraryItem>();
        String aSql="SELECT li.audio_key," +
                "li.category,"+
                "li.audio_name,"+
                "li.description,"+
                "li.image_path,"+
                "li.path,"+
                "is_free,"+
                "offered,"+
                "promotion"+
                " FROM "+AppMedAppDbHandler.TABLE_LIB_AUDIOS+" li "+
                " ORDER BY "+AppMedAppDbHandler.COLUMN_ORDER+" ASC";
        // No selection arguments are needed because the query has no placeholders.
        Cursor catCursor = database.rawQuery(aSql, null);
        if(catCursor.getCount()>0)
        {
            while (catCursor.moveToNext())
            {
                LibraryItem item=new LibraryItem();

                item.setAudioKey(catCursor.getString(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_AUDIO_KEY)));
                item.setCategory(catCursor.getString(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_CATEGORY)));
                item.setDescription(catCursor.getString(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_DESCRIPTION)));
                item.setName(catCursor.getString(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_AUDIO_NAME)));
                item.setAudioPath(catCursor.getString(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_AUDIO_PATH)));
                item.setAudioImagePath(catCursor.getString(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_IMAGE_PATH)));

                // Any non-zero value marks the item free, the same rule GetLibAudio uses.
                if(catCursor.getInt(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_FREE))==0)
                    item.setIsFree(false);
                else
                    item.setIsFree(true);

                if(catCursor.getInt(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_OFFERED))==0)
                    item.setOffered(false);
                else
                    item.setOffered(true);

                if(catCursor.getInt(catCursor.getColumnIndex(AppMedAppDbHandler.COLUMN_PROMOTION))==0)
                    item.setIsPromotion(false);
                else
                    item.setIsPromotion(true);

                itemsLst.add(item);

            }//while
        }//if
        // The cursor is released before the list is returned, whether or not any rows were read.
        catCursor.close();
        return itemsLst;
    }//GetAllLibAudio

}//class
