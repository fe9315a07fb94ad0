package com.elnotia.app;

import android.app.Application;

/**
 * Start of the process: sets up the shared singleton and its database before any screen, the
 * widget or a background update reads them.
 */
public class PrzewodnikApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // initInstance has to run before any getInstance call, and the database is then opened on
        // that instance.
        MySingleton.initInstance(this);
        MySingleton.getInstance().initDB();
    }
}
