/*
 * Application subclass that tracks open activities in two static lists, counts started activities
 * to spot moves between foreground and background, and prepares process-wide state at startup.
 * Activities enter the lists through addActivity or addPendingActivity and leave both in
 * onActivityDestroyed. finishAllActivities finishes every listed activity and then ends the
 * process, while finishPendingActivities finishes only the pending list. onCreate publishes the
 * instance returned by getInstance, runs AppInitializer, installs a StrictMode VM policy and sets
 * a hidden ActivityThread flag by reflection.
 */
package com.obsanex.shinecloudapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.StrictMode;

import com.baidu.mobstat.w_2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import util.AppInitializer;
import app.util.ExceptionLogger;

/**
 * 应用程序入口
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Both lists are static; an Activity stays referenced until it is destroyed.
     */
    private static ArrayList<Activity> activities = new ArrayList<>();
    private static ArrayList<Activity> pendingActivities = new ArrayList<>();

    /**
     * 退出应用时，结束所有已存在的Activity
     */
    public void finishAllActivities() {
        try {
            for (Activity act : activities) {
                act.finish();
            }
        } catch (Exception e) {
            ExceptionLogger.printException(e);
        } finally {
            // In finally, so the process exits with status 0 even if a finish call throws; a throw
            // ends the loop early, so later activities are not finished before the exit.
            System.exit(0);
        }
    }

    /**
     * 结束待结束列表中的所有Activity，不退出应用
     */
    public void finishPendingActivities() {
        // Unlike finishAllActivities, the process keeps running. Entries are removed only on destroy,
        // so calling this again before then calls finish() on the same activities again.
        try {
            for (Activity act : pendingActivities) {
                act.finish();
            }
        } catch (Exception e) {
            ExceptionLogger.printException(e);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;

        // app 从后台唤醒，进入前台
        if (startedCount == 1) {
            w_2.i(this, true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;

        // app 从前台切换到后台
        if (startedCount == 0) {
            w_2.i(this, false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        w_2.i(this, false);

        // Set before AppInitializer runs so getInstance yields this object, not null, to anything
        // init reaches; before onCreate it is still null.
        instance = this;
        AppInitializer.getInstance().init(this);

        // The built policy replaces the current VM policy and turns on only file URI exposure
        // detection, with no penalty chosen here.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        builder.detectFileUriExposure();
        StrictMode.setVmPolicy(builder.build());

        disableHiddenApiWarning();
    }

    /**
     * Only the 0-to-1 and 1-to-0 changes call w_2.i, e.g. A starts (1, true), B starts (2), A
     * stops (1), B stops (0, false).
     */
    private int startedCount = 0;

    private static void disableHiddenApiWarning() {
        try {
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(new Class[]{String.class});
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread", new Class[0]);
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null, new Object[0]);
            // Sets mHiddenApiWarningShown to true on the object returned by currentActivityThread;
            // failures in either block are only printed and do not stop the other block.
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private static MyApplication instance;

    /**
     * 获得当前app运行的AppContext
     *
     * @return MyApplication获得MyApplication单例
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 存储单个打开的Activity
     *
     * @param activity 当前启动的Activity
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 添加单个由finishPendingActivities结束的Activity
     *
     * @param activity 当前启动的Activity
     */
    public void addPendingActivity(Activity activity) {
        pendingActivities.add(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes at most one matching entry from each list; an activity that was never added is
        // simply not found.
        activities.remove(activity);
        pendingActivities.remove(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Runs on every pause, not only when startedCount reaches 0.
        w_2.i(this, false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        w_2.i(this, true);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
