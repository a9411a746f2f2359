/*
 * Makes SQLiteOpenHelper open a database that is prebuilt in assets: both getReadableDatabase and
 * getWritableDatabase first run copyDatabase, which writes the asset file to the app's database
 * path if no file is there yet, and only then let SQLiteOpenHelper open it.
 */
package com.brarerex.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarerex.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database that ships in assets/ under the same name. On first open the file is copied
 * to the app's database path; its tables come with it, so onCreate and onUpgrade have nothing to do.
 */
public class BaseDatabaseHelper extends SQLiteOpenHelper {

    private final Context context;
    private final String name;

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.name = name;
    }

    private void copyDatabase() {
        File databaseFile = context.getDatabasePath(name);
        // The copy runs only once; an existing file is kept even if the asset has since changed.
        if (databaseFile.exists()) {
            return;
        }
        // On a fresh install the databases directory may not exist, and FileOutputStream would
        // fail without it.
        databaseFile.getParentFile().mkdirs();
        try {
            InputStream in = context.getAssets().open(name);
            OutputStream out = new FileOutputStream(databaseFile);
            byte[] buffer = new byte[8192];
            int length;
            // Copies in 8 KB chunks; read returns -1 at the end of the stream, which ends the
            // loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            Logger.error("BaseDatabaseHelper", "copyDatabase()", e);
            // A failed copy removes the partial file, so the next open copies again instead of
            // opening a truncated database.
            databaseFile.delete();
        }
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Synchronized, so two threads cannot both find the file missing and copy at once.
        copyDatabase();
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        copyDatabase();
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
