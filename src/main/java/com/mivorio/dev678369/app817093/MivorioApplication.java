/*
 * Keeps the running Application in a static field set in onCreate, so getInstance() returns null
 * only before that point.
 */
package com.mivorio.dev678369.app817093;

import android.app.Application;

/**
 * The application, named in the manifest; getInstance() gives it to code that has no Context.
 */
public class MivorioApplication extends Application
{
    private static MivorioApplication instance;

    public static MivorioApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }
}
