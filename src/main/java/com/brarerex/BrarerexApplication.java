package com.brarerex;

import android.app.Application;

import ru.noties.storm.Storm;

/**
 * Hands the application context to the Storm ORM at launch, so AppDatabase can create its database.
 */
public class BrarerexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Storm.init(this);
    }
}
