// Stand-in for the Storm ORM (not served by any registry): the database of the annotated classes it is
// given, one SQLite table each, named by the class's table annotation, one column per annotated field.
package ru.noties.storm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

public class DatabaseManager {

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public DatabaseManager(Context context, String name, int version, final Class<?>[] classes, Pragma pragma) {
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> type : classes) {
                    StringBuilder sql = new StringBuilder("CREATE TABLE " + Storm.table(type) + " (");
                    String separator = "";
                    for (Field field : Storm.columns(type)) {
                        sql.append(separator).append(field.getName()).append(' ').append(sqlType(field.getType()));
                        separator = ", ";
                    }
                    db.execSQL(sql.append(')').toString());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private static String sqlType(Class<?> type) {
        if (type == long.class || type == int.class || type == boolean.class) return "INTEGER";
        if (type == double.class || type == float.class) return "REAL";
        return "TEXT";
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
        database = null;
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    SQLiteDatabase database() {
        if (!isOpen()) open();
        return database;
    }
}
