/*
 * Installs multidex support when the base context is attached and again at creation. It then
 * stores this instance and its application context in static fields, so other code can reach them
 * without being handed a Context.
 */
package com.zalvovan.stoneage;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class N2Application extends MultiDexApplication {

    /**
     * Both statics stay null until onCreate has run, so any reader called earlier gets null.
     */
    private static N2Application mInstance;
    private static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        mInstance = this;
        setAppContext(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
    }

    public static N2Application getInstance(){
        return mInstance;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public void setAppContext(Context context) {
        mAppContext = context;
    }
}
