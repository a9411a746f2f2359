package com.brarerex;

import android.app.Application;

import ru.noties.storm.s;

/**
 * Hands the application context to the Storm ORM at launch, so AppDatabase can create its database.
 */
public class BrarerexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        s.init(this);
    }
}
