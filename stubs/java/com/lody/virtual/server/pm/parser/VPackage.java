// Stand-in for the VirtualApp engine's VPackage: only the set of Android's dangerous (runtime) permissions.
package com.lody.virtual.server.pm.parser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VPackage {
    public static class PermissionComponent {
        public static final Set<String> DANGEROUS_PERMISSION = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR",
                "android.permission.CAMERA",
                "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                "android.permission.GET_ACCOUNTS",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_BACKGROUND_LOCATION",
                "android.permission.RECORD_AUDIO",
                "android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS",
                "android.permission.CALL_PHONE", "android.permission.ANSWER_PHONE_CALLS",
                "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG",
                "com.android.voicemail.permission.ADD_VOICEMAIL", "android.permission.USE_SIP",
                "android.permission.PROCESS_OUTGOING_CALLS",
                "android.permission.BODY_SENSORS", "android.permission.ACTIVITY_RECOGNITION",
                "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS",
                "android.permission.RECEIVE_WAP_PUSH", "android.permission.RECEIVE_MMS",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_MEDIA_LOCATION")));
    }
}
