package com.sylelix.uni.audio.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * The plug-in's trial gate: it runs only in a debuggable (test) build of the app.
 */
public class TestUtils {

    public static void isTest() throws LevenException {
        if (!isDebuggable()) {
            throw new LevenException("当前插件为试用版，仅能在测试包（debug）中运行");
        }
    }

    private static boolean isDebuggable() {
        try {
            // The application of the running process, read through ActivityThread.
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
