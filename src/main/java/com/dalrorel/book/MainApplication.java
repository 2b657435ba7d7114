/*
 * Starts Crashlytics crash reporting, keeps the instance in a static field for global access, and
 * opens the greenDAO database, holding one DaoSession for the process.
 */
package com.dalrorel.book;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.dalrorel.book.greendao.gen.DaoMaster;
import com.dalrorel.book.greendao.gen.DaoSession;

import io.fabric.sdk.android.Fabric;

public class MainApplication extends Application {
    private static DaoSession mDaoSession;
    private static MainApplication mInstance;


    public static MainApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //啟動Crashlytics崩潰回報
        Fabric.with(this, new Crashlytics());
        // Must be set before the static accessors are used; until then getInstance returns null
        // and getAppCtx throws.
        mInstance = this;
        initDB();
    }

    public static Context getAppCtx() {
        return mInstance.getApplicationContext();
    }

    private void initDB() {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises,
        // so stored data does not survive an upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "dalrorel-book-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();

        DaoMaster daoMaster = new DaoMaster(db);
        mDaoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        // Reopens the database lazily if the session is missing.
        if (mDaoSession == null) {
            this.initDB();
        }
        return mDaoSession;
    }
}
