// Stand-in for Walle's WalleChannelReader: reads the channel that Walle writes into the APK signing block
// (ID 0x71777777, JSON {"channel": ...}) of the host APK; an unsigned or unbuilt APK has none.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_ID = 0x71777777;

    /** The channel, or null when the APK, its signing block or the channel entry is missing. */
    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // End of central directory: 22 bytes plus a comment of at most 65535 bytes.
            long eocd = apk.length() - 22;
            long lowest = Math.max(0, eocd - 0xffff);
            while (eocd >= lowest && read(apk, eocd, 4) != 0x06054b50) {
                eocd--;
            }
            if (eocd < lowest) {
                return null;
            }
            long centralDir = read(apk, eocd + 16, 4);
            byte[] magic = new byte[16];
            apk.seek(centralDir - 16);
            apk.readFully(magic);
            if (!"APK Sig Block 42".equals(new String(magic, StandardCharsets.US_ASCII))) {
                return null;
            }
            // The block: size (8), id-value pairs, size (8), magic (16); each pair is length (8), id (4), value.
            long end = centralDir - 24;
            long pos = centralDir - 8 - read(apk, end, 8) + 8;
            while (pos < end) {
                long length = read(apk, pos, 8);
                if (read(apk, pos + 8, 4) == CHANNEL_ID) {
                    byte[] value = new byte[(int) length - 4];
                    apk.seek(pos + 12);
                    apk.readFully(value);
                    return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null);
                }
                pos += 8 + length;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads an unsigned little-endian number of n bytes at pos. */
    private static long read(RandomAccessFile file, long pos, int n) throws java.io.IOException {
        file.seek(pos);
        long value = 0;
        for (int i = 0; i < n; i++) {
            value |= (long) file.read() << (8 * i);
        }
        return value;
    }
}
