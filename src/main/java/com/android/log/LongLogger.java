package com.android.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Each chunk is logged under the tag plus its index. For example, a 4500-char message with tag "T"
 * goes out as T0 (0–1999), T1 (2000–3999) and T2 (4000–4499).
 */
public class LongLogger {

    private static boolean enabled = true;
    // maximun length for each log line
    private static int chunkSize = 2000;
    // the folder that store external logs
    private static final String logDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "log" + File.separator;
    private static String currentFile = null;
    private static boolean writeEnabled = true;
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    // split the msg to multiple small pieces
    public static void logLong(String tag, String mgs) {
        if (enabled) {
            int id = 0;
            int length = mgs.length();
            int start = 0;
            int end = chunkSize;
            // At most 100 chunks (200,000 chars) are logged, and the rest is dropped.
            int maxCount = 100;
            while (id < maxCount) {
                if (length <= end) {
                    Log.i(tag + id, mgs.substring(start, length));
                    return;
                } else {
                    Log.i(tag + id, mgs.substring(start, end));
                    id++;
                    start = end;
                    end += chunkSize;
                }
            }
        }
    }
}
