package com.brarerex.bible;

import com.brarerex.bible.model.Event;

import ru.noties.storm.f_2;
import ru.noties.storm.p;
import ru.noties.storm.s;

public class AppDatabase {

    private static f_2 database;

    public static f_2 getDatabase() {

        // Created on the first call. Later calls return the same instance from the static field.
        if (database == null) {

            p configuration = new p.a_2()
                    .a(p.b_2.ON)
                    .a();
            database = new f_2(s.c(), "brarerex.db", 1, new Class[]{
                    Event.class
            }, configuration);
        }

        return database;
    }
}
