package com.android.storage;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Lazily created single instance, built on the first getInstance call.
 */
public class ExternalStorage {
    private static ExternalStorage instance;

    private ExternalStorage() {
    }

    public static ExternalStorage getInstance() {
        if (instance == null) {
            instance = new ExternalStorage();
        }
        return instance;
    }

    /**
     * Uses the first entry under /mnt whose name starts with "sdcard" and that reports free space.
     * If none qualifies, it falls back to the platform external storage directory. listFiles gives
     * no ordering guarantee, so the choice among several matches is not fixed.
     */
    public String getStoragePath() {
        String sdcardPath = null;
        File mnt = new File("/mnt");
        for (File file : mnt.listFiles()) {
            if (!file.getName().startsWith("sdcard"))
                continue;
            if (file.getFreeSpace() > 0) {
                sdcardPath = file.getAbsolutePath();
                break;
            }
        }
        if (sdcardPath == null) {
            sdcardPath = Environment.getExternalStorageDirectory().toString();
        }
        return sdcardPath;
    }

    /**
     * open external file by the relative path
     *
     * @param relativePath the relative path of the file
     */
    public InputStream openFile(String relativePath) {
        // relativePath is appended as is, so it must start with a separator, e.g. "/log/a.txt".
        File file = new File(getStoragePath() + relativePath);
        // Returns null when the file does not exist or cannot be opened.
        if (file.exists()) {
            try {
                return new FileInputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * read all the data from the inputstream
     */
    public byte[] readAll(InputStream inputStream) {
        // Returns null if reading fails. A null stream makes read throw, and that exception is
        // caught. Both streams are closed in every case, so the caller must not use inputStream
        // afterwards.
        byte[] result = null;
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            int b = 0;
            while ((b = inputStream.read()) != -1) {
                outputStream.write((byte) b);
            }
            result = outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
