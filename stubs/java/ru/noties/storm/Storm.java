// Stand-in for the Storm ORM (not served by any registry): the entry point that holds the application
// context and makes inserts and selects on a database of annotated classes.
package ru.noties.storm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import ru.noties.storm.anno.Column;
import ru.noties.storm.anno.Table;

public class Storm {

    private static Context context;

    /** Keeps the application context; the application calls it at start. */
    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static Insert newInsert(DatabaseManager database) {
        return new Insert(database);
    }

    public static Select newSelect(DatabaseManager database) {
        return new Select(database);
    }

    static String table(Class<?> type) {
        return type.getAnnotation(Table.class).value();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    public static class Insert {

        private final DatabaseManager database;

        Insert(DatabaseManager database) {
            this.database = database;
        }

        /** Inserts the object as a row of its class's table; returns the row id. */
        public long insert(Object object) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (Field field : columns(object.getClass())) {
                Object value = field.get(object);
                values.put(field.getName(), value == null ? null : value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
            }
            return database.database().insertOrThrow(table(object.getClass()), null, values);
        }
    }

    public static class Select {

        private final DatabaseManager database;

        Select(DatabaseManager database) {
            this.database = database;
        }

        /** All rows of the class's table. */
        public <T> List<T> queryAll(Class<T> type) throws ReflectiveOperationException {
            return read(type, null, 0);
        }

        /** The first row the query selects, or null. */
        public Object queryOne(Query query) throws ReflectiveOperationException {
            List<?> rows = read(query.type, query.where, 1);
            return rows.isEmpty() ? null : rows.get(0);
        }

        private <T> List<T> read(Class<T> type, String where, int limit) throws ReflectiveOperationException {
            List<T> rows = new ArrayList<>();
            Cursor cursor = database.database().query(table(type), null, where, null, null, null, null, limit > 0 ? String.valueOf(limit) : null);
            try {
                while (cursor.moveToNext()) {
                    T row = type.getDeclaredConstructor().newInstance();
                    for (Field field : columns(type)) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index < 0 || cursor.isNull(index)) continue;
                        Class<?> fieldType = field.getType();
                        if (fieldType == long.class) field.setLong(row, cursor.getLong(index));
                        else if (fieldType == int.class) field.setInt(row, cursor.getInt(index));
                        else if (fieldType == boolean.class) field.setBoolean(row, cursor.getInt(index) != 0);
                        else if (fieldType == double.class) field.setDouble(row, cursor.getDouble(index));
                        else if (fieldType == float.class) field.setFloat(row, cursor.getFloat(index));
                        else field.set(row, cursor.getString(index));
                    }
                    rows.add(row);
                }
            } finally {
                cursor.close();
            }
            return rows;
        }
    }
}
