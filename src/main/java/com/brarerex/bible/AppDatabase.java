package com.brarerex.bible;

import com.brarerex.bible.model.Event;

import ru.noties.storm.DatabaseManager;
import ru.noties.storm.Pragma;
import ru.noties.storm.Storm;

public class AppDatabase {

    private static DatabaseManager database;

    public static DatabaseManager getDatabase() {

        // Created on the first call. Later calls return the same instance from the static field.
        if (database == null) {

            Pragma pragma = new Pragma.Builder()
                    .setForeignKeys(Pragma.ForeignKeys.ON)
                    .build();
            database = new DatabaseManager(Storm.getApplicationContext(), "brarerex.db", 1, new Class[]{
                    Event.class
            }, pragma);
        }

        return database;
    }
}
