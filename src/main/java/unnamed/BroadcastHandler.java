/*
 * One shared instance dispatches on the intent's action. Package-added broadcasts are matched
 * against click rows in AdContentProvider, and download-complete broadcasts become an installer
 * launch. Any other action is ignored. The handler keeps no state; the rows DeviceInfo.openApp
 * inserts are the only link between a click and a later install.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.bridario.ad.core.AdContentProvider;

/**
 * Shared work of DownloadReceiver and PackageReceiver: an installed package that was clicked as an
 * ad is reported and its click row removed; a finished download is opened with the installer.
 */
public final class BroadcastHandler {
    private static final BroadcastHandler INSTANCE = new BroadcastHandler();

    public static BroadcastHandler getInstance() {
        return INSTANCE;
    }

    public void handle(Context context, Intent intent) {
        // getData is checked because the package name is its scheme-specific part: "package:x"
        // gives "x".
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null) {
            onPackageAdded(context, intent.getData().getSchemeSpecificPart());
        } else if (android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // The id is -1 when the broadcast carries no id extra.
            onDownloadComplete(context, intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        }
    }

    private void onPackageAdded(Context context, String pkg) {
        ContentResolver resolver = context.getContentResolver();
        String selection = AdContentProvider.AdItemsUri.PACKAGENAME + "=?";
        String[] args = {pkg};
        Cursor cursor = resolver.query(AdContentProvider.AdItemsUri.CONTENT_URI, null, selection, args, null);
        if (cursor == null) return;
        // Only whether any row exists matters; the cursor is closed before the report and the
        // delete.
        boolean clicked = cursor.moveToFirst();
        cursor.close();
        if (clicked) {
            ReportHelper.INSTANCE.report("ad install", pkg);
            // The same selection removes every click row for the package, so a later reinstall is
            // reported only if a new click is recorded.
            resolver.delete(AdContentProvider.AdItemsUri.CONTENT_URI, selection, args);
        }
    }

    private void onDownloadComplete(Context context, long id) {
        android.app.DownloadManager manager =
                (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // content://downloads/... of a successful download; null while it is missing or failed
        Uri uri = manager.getUriForDownloadedFile(id);
        if (uri == null) return;
        DeviceInfo.INSTANCE.installApk(context, uri);
    }
}
