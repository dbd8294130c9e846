package com.android.engine.delegate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.lody.virtual.client.core.CrashHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import unnamed.ReportHelper;

public class MyCrashHandler implements CrashHandler {
    public Context context = null;

    public MyCrashHandler(Context context) {
        this.context = context;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void handleUncaughtException(Thread t, final Throwable e) {
        Log.e("GameError---->", e.toString());
        // The trace goes to crash.txt in the external cache dir; FileWriter truncates, so each
        // crash replaces the previous trace. Without external storage it goes to the cache dir.
        File dir = context.getExternalCacheDir();
        if (dir == null) dir = context.getCacheDir();
        String path = dir.getAbsolutePath()
                + File.separator + "crash.txt";
        File crashFile = new File(path);
        try {
            PrintWriter writer = new PrintWriter(new BufferedWriter(
                    new FileWriter(crashFile)));
            e.printStackTrace(writer);
            writer.close();
        } catch (IOException writeError) {
            writeError.printStackTrace();
        }
        ReportHelper.INSTANCE.report("启动游戏失败_闪退黑屏", null);
        // Exiting ends the process here, so the trace must be written and the report sent first.
        System.exit(0);
    }
}
