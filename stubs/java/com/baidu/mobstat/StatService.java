// Stand-in for Baidu Mobstat's StatService (analytics): nothing is sent; the channel and each event are kept in
// memory so a run can see what was reported.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class StatService {
    private static final List<String> EVENTS = new ArrayList<>();
    private static boolean autoTrace;
    private static String appChannel;

    /** Page and click tracing is switched on; with nothing sent there is nothing more to do. */
    public static void autoTrace(Context context) {
        autoTrace = true;
    }

    public static boolean isAutoTrace() {
        return autoTrace;
    }

    public static void setAppChannel(Context context, String channel, boolean withChannel) {
        appChannel = withChannel ? channel : null;
    }

    public static String getAppChannel() {
        return appChannel;
    }

    /** Records "eventId:label", or "eventId" when the label is null or empty. */
    public static synchronized void onEvent(Context context, String eventId, String label) {
        EVENTS.add(label == null || label.isEmpty() ? eventId : eventId + ":" + label);
    }

    /** The events recorded so far, oldest first. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(EVENTS);
    }
}
