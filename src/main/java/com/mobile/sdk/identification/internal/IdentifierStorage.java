/*
 * Keeps the fallback device UUID in a single text file and provides the debug logger for the
 * identification code. The file path depends on whether external storage is mounted at the time of
 * the call. A UUID saved while storage was mounted is therefore not found when it is not, and the
 * reverse. saveUuid writes the string as the whole file; readUuid returns only its first line.
 */
package com.mobile.sdk.identification.internal;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class IdentifierStorage {

    /**
     * Retrieve UUID storage location
     */
    public static String getStoragePath(Context context) {
        String cachePath;
        // The path is worked out on every call and never cached.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cachePath = Environment.getExternalStorageDirectory() + "/data/BiUUID/uuid";
        } else {
            cachePath = context.getFilesDir() + "/data/BiUUID/uuid";
        }
        return cachePath;
    }

    /**
     * Save the UUID in a file
     */
    public static void saveUuid(Context context, String uuid) throws IOException {
        File file = new File(getStoragePath(context));
        // Creates any missing parent directories; if they can't be created, the FileWriter below
        // throws the IOException that saveUuid passes on.
        file.getParentFile().mkdirs();

        log("Writing UUID to " + file);

        // FileWriter replaces any existing content and uses the platform default charset.
        FileWriter writer = new FileWriter(file);
        writer.write(uuid);
        writer.close();
    }

    public static void log(String message) {
        // The null check comes first because unboxing a null Boolean would throw.
        if (IdentifierConfig.debugEnabled != null && IdentifierConfig.debugEnabled) {
            Log.d("SyvavoIdentificationLib", message);
        }
    }

    /**
     * Retrieve the UUID from the storage
     *
     * @return the stored UUID, or null if it can't be read
     */
    public static String readUuid(Context context) {
        log("Reading UUID");
        try {
            File file = new File(getStoragePath(context));
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String str;

            // For an empty file readLine returns null, which DeviceIdentifier treats as "no UUID
            // stored".
            str = reader.readLine();

            reader.close();
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
