/*
 * Reads, replaces and deletes whole UTF-8 text files by name through the context's private file
 * API. Failures are logged and turned into null or into a plain return instead of being thrown, so
 * a caller of writeFile gets no sign of a failed write.
 */
package com.raldaro.spotlightexpress.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Text files in the app's private files folder.
 */
public class FileStorage {

    private static final String TAG = "FileStorage";

    /**
     * Returns null when the file does not exist or cannot be read.
     */
    public static String readFile(Context context, String fileName) {
        // try-with-resources closes the stream on every path, including errors.
        try (FileInputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4 KB chunks until the end of the stream, so the whole file is held in
            // memory.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decodes only after all bytes are collected, so a multi-byte character split between
            // chunks is still decoded correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            // A missing file is the usual absent case and is not logged.
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Failed to read " + fileName, e);
            return null;
        }
    }

    /**
     * Replaces the file's content.
     */
    public static void writeFile(Context context, String fileName, String content) {
        // MODE_PRIVATE replaces any existing content, so the file holds exactly the new text; a
        // null content throws NullPointerException, which this catch does not handle.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Failed to write " + fileName, e);
        }
    }

    public static boolean deleteFile(Context context, String fileName) {
        // Returns false when nothing was deleted, including when the file did not exist.
        return context.deleteFile(fileName);
    }
}
