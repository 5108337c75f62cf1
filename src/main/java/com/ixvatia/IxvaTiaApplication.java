/*
 * Fills process-wide statics when the app starts: the application context, the installed version
 * name and the FinalDb database handle that other code reads through this class.
 */
package com.ixvatia;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import net.tsz.afinal.FinalDb;

public class IxvaTiaApplication extends Application {

    public static Context mContext;
    public static String sVersionName;
    public static FinalDb db;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        try {
            sVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        db = FinalDb.create(this);
    }
}
