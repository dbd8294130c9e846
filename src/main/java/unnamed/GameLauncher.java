/*
 * Wraps a virtual-app engine as a singleton that starts it, installs a host-installed package into
 * it, and opens that package's launch activity. launchGame waits in the background for the engine,
 * then installGame copies the package in for user 0 if it is absent and records the outcome
 * through BuildInfo. startGame resolves the launch intent, reopens an already running game,
 * registers a callback that reports the open result, and then starts the activity. The shared
 * state is startTime: it is set by launchGame and read by startActivityDelayed, so starts are held
 * until 1000 ms after the latest launchGame call.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lody.virtual.client.NativeEngine;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;
import com.lody.virtual.client.ipc.VPackageManager;
import com.lody.virtual.server.pm.parser.VPackage;

import java.util.HashSet;
import java.util.Set;

/**
 * 游戏启动器
 */
public class GameLauncher {

    /**
     * Created lazily by the synchronized getInstance.
     */
    public static GameLauncher instance;
    public EngineBridge statusReporter = EngineBridge.getInstance();
    /**
     * Stays 0 until launchGame runs; against the large elapsedRealtime the delay is then negative,
     * so activities start at once.
     */
    public long startTime;

    public static synchronized GameLauncher getInstance() {
        if (instance == null) {
            instance = new GameLauncher();
        }
        return instance;
    }

    /**
     * JIT is disabled on N and later before startup; a startup failure is reported and swallowed,
     * so the caller carries on.
     */
    public void startEngine(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NativeEngine.disableJit(Build.VERSION.SDK_INT);
        }
        try {
            VirtualCore.get().startup(context);
        } catch (Throwable e) {
            ReportHelper.INSTANCE.report("\u5f15\u64ce\u6302\u8f7d\u5931\u8d25", null);
            e.printStackTrace();
        }
    }

    public void initEngine(Application application) {
        VirtualCore virtualCore = VirtualCore.get();
        virtualCore.initialize(new EngineInitializer(application, virtualCore));
    }

    public void launchGame(Context context, String pkgName) {
        Logger.INSTANCE.d("hello");
        // Recorded on the caller thread before any async work, so the 1000 ms start window counts
        // from this call.
        this.startTime = SystemClock.elapsedRealtime();
        Tasks.get().runAsync(() -> {
            long start = System.currentTimeMillis();
            if (!VirtualCore.get().isEngineLaunched()) {
                VirtualCore.get().waitForEngine();
            }
            // Pads the wait to about 100 ms: if the engine is ready after 30 ms, this sleeps 70
            // ms; if the wait took 150 ms, duration is -50 and there is no sleep.
            long duration = 100L - (System.currentTimeMillis() - start);
            if (duration > 0L) {
                Tasks.sleep(duration);
            }
        }).done(v -> installGameOnReady(context, pkgName, v));
    }

    /**
     * The task result is ignored, and installation always targets user 0.
     */
    private void installGameOnReady(Context context, String pkgName, Void v) {
        installGame(context, pkgName, 0);
    }

    public final void installGame(Context context, String pkgName, int userId) {
        Tasks.get()
            .callAsync(() -> {
                // Installs only when user 0 has no copy; if a copy exists, or the host has no such
                // package, the result is TRUE.
                if (VirtualCore.get().getInstalledAppInfo(pkgName, 0) == null) {
                    try {
                        ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(pkgName, 0);
                        // Installs from the APK path of the package as the host has it installed.
                        return VirtualCore.get().installPackage(appInfo.sourceDir, 72);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return Boolean.TRUE;
            })
            .done(result -> onInstallResult(pkgName, userId, result))
            .fail(e -> ReportHelper.INSTANCE.report("\u5b89\u88c5\u6e38\u620f\u5931\u8d25", null));
    }

    /**
     * The install result is ignored: success is judged by whether a launch intent now resolves for
     * userId, giving state 1, or else state 2 and a retry report.
     */
    private void onInstallResult(String pkgName, int userId, Object result) {
        if (hasLaunchIntent(pkgName, userId)) {
            BuildInfo.INSTANCE.setInstallState(1);
            ReportHelper.INSTANCE.report("\u5b89\u88c5\u6e38\u620f\u6210\u529f", null);
        } else {
            BuildInfo.INSTANCE.setInstallState(2);
            ReportHelper.INSTANCE.report("\u5b89\u88c5\u6e38\u620f\u91cd\u8bd5", null);
        }
    }

    public boolean isEngineLaunched() {
        return VirtualCore.get().isEngineLaunched();
    }

    public boolean hasLaunchIntent(String pkgName, int userId) {
        return VirtualCore.get().getLaunchIntent(pkgName, userId) != null;
    }

    public final void startActivity(Context context, Intent intent, int userId) {
        try {
            VActivityManager.get().startActivity(intent, userId);
        } catch (Throwable e) {
            ToastUtil.show(context, "startActivity failed", Toast.LENGTH_SHORT);
        }
    }

    public final void startActivityDelayed(Context context, Intent intent, int userId) {
        // For example, if launchGame ran 400 ms ago the start waits 600 ms; if it ran 1200 ms ago,
        // diff is -200 and the start is immediate.
        long diff = 1000L - (SystemClock.elapsedRealtime() - this.startTime);
        if (diff <= 0L) {
            startActivity(context, intent, userId);
        } else {
            // The no-argument Handler binds to the calling thread's Looper and throws if that
            // thread has none, so this branch needs a Looper thread; 1001 only tags the message
            // checked in handleMessage.
            new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == 1001) {
                        GameLauncher.this.startActivity(context, intent, userId);
                    }
                }
            }.sendEmptyMessageDelayed(1001, diff);
        }
    }

    public boolean startGame(Context context, String pkgName, int userId) {
        Intent intent = VirtualCore.get().getLaunchIntent(pkgName, userId);
        // Returns false after a report when the package has no launch intent for userId.
        if (intent == null) {
            Logger.INSTANCE.d("Launch Intent is null");
            ReportHelper.INSTANCE.report("\u542f\u52a8\u6e38\u620f\u5931\u8d25_\u5185\u90e8\u6e38\u620f\u9519\u8bef", null);
            return false;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                // Maps each host process pid to its virtual process name; a match means the game
                // is already running, so it is brought forward and false is returned; any
                // exception here is printed and the launch continues.
                for (ActivityManager.RunningAppProcessInfo runningAppProInfo : activityManager.getRunningAppProcesses()) {
                    if (TextUtils.equals(VActivityManager.get().getAppProcessName(runningAppProInfo.pid), pkgName)) {
                        startActivity(context, intent, userId);
                        ReportHelper.INSTANCE.report("\u91cd\u590d\u542f\u52a8\u6e38\u620f", null);
                        return false;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Registered before the activity starts, so both opened and failed outcomes are reported.
        VirtualCore.get().setUiCallback(intent, new VirtualCore.UiCallback() {

            @Override
            public void onAppOpened(String packageName, int userId) {
                ReportHelper.INSTANCE.report("\u542f\u52a8\u6e38\u620f\u6210\u529f", null);
            }

            @Override
            public void onOpenFailed(String packageName, int userId) {
                ReportHelper.INSTANCE.report("\u542f\u52a8\u6e38\u620f\u5931\u8d25_\u672a\u77e5\u539f\u56e0", null);
            }
        });
        // Runtime permissions begin at M, so older systems start without the permission check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startActivityDelayed(context, intent, userId);
            return true;
        }
        try {
            // Apps targeting M or later request their own permissions, so they start directly.
            if (VPackageManager.get().getApplicationInfo(pkgName, 0, userId).targetSdkVersion >= Build.VERSION_CODES.M) {
                startActivityDelayed(context, intent, userId);
            } else {
                // Check permission
                String[] permissions = VPackageManager.get().getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS, userId).requestedPermissions;
                Set<String> needToRequestPermissions = new HashSet<>();
                // For an older target, dangerous permissions the host lacks are collected; if any
                // are missing nothing starts, yet the method still returns true.
                for (String permission : permissions) {
                    if (VPackage.PermissionComponent.DANGEROUS_PERMISSION.contains(permission) && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        needToRequestPermissions.add(permission);
                    }
                }
                if (needToRequestPermissions.isEmpty()) {
                    startActivityDelayed(context, intent, userId);
                }
            }
        } catch (Throwable e) {
            // If the package or permission info cannot be read, the start goes ahead anyway.
            startActivityDelayed(context, intent, userId);
        }
        return true;
    }

    public void setGameListener(GameStatusListener listener) {
        // The listener is held by the shared EngineBridge, not by this launcher.
        this.statusReporter.setStatusListener(listener);
    }
}
