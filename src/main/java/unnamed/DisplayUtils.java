/*
 * Reads the default display's width in pixels through the window service of the app context,
 * returning -1 when that service is unavailable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public final class DisplayUtils {
    public static int getWidth() {
        WindowManager windowManager = (WindowManager) Utils.INSTANCE.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return point.x;
    }
}
