package com.android.log;

import android.util.Log;

import com.android.storage.ExternalStorage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each chunk is logged under the tag plus its index. For example, a 4500-char message with tag "T"
 * goes out as T0 (0–1999), T1 (2000–3999) and T2 (4000–4499).
 */
public class LongLogger {

    private static boolean enabled = true;
    // maximun length for each log line
    private static int chunkSize = 2000;
    // the folder that store external logs, under ExternalStorage's root, where LogActivity reads them
    private static final String logDir = "/examplecorp/log/";
    private static String currentFile = null;
    private static boolean writeEnabled = true;
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    // split the msg to multiple small pieces
    public static void logLong(String tag, String mgs) {
        if (writeEnabled) {
            writeToFile(tag, mgs);
        }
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

    // append the message to today's file (yyyy-MM-dd.txt)
    private static synchronized void writeToFile(String tag, String mgs) {
        Date now = new Date();
        FileWriter writer = null;
        try {
            currentFile = ExternalStorage.getInstance().getStoragePath() + logDir
                    + new SimpleDateFormat("yyyy-MM-dd").format(now) + ".txt";
            new File(currentFile).getParentFile().mkdirs();
            writer = new FileWriter(currentFile, true);
            writer.write(timestampFormat.format(now) + " " + tag + ": " + mgs + "\n");
        } catch (Exception e) {
            Log.w("LongLogger", "cannot write the log file", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
