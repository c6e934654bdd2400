/*
 * Works out one identifier string per device and keeps it in a static field that other code, such
 * as the tracking requests, reads later. When the platform ANDROID_ID is present and is not the
 * one value rejected below, a name-based UUID is derived from it, so the same ID always gives the
 * same UUID. Otherwise a random UUID is read from, or first written to, a file through
 * IdentifierStorage. getIdentifier returns null until initIdentifier has run.
 */
package com.mobile.sdk.identification;

import android.content.Context;
import android.provider.Settings;

import com.mobile.sdk.identification.internal.IdentifierStorage;

import java.io.IOException;
import java.util.UUID;

/**
 * Tracking identification management
 */

public class DeviceIdentifier {

    /**
     * Stays null before initIdentifier, and also after it if saving a newly generated UUID fails.
     */
    private static String identifier;

    public static String getIdentifier() {
        return identifier;
    }

    /**
     * Initialize the user's identification string
     *
     * @param context used to read or store the identifier
     */
    public static void initIdentifier(Context context) {
        IdentifierStorage.log("Identifier initialization");
        identifier = resolveIdentifier(context);
    }

    private static String resolveIdentifier(Context context) {

        String uuid = null;

        // retrieve unique identifier from ANDROID_ID
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        IdentifierStorage.log("ANDROID_ID : " + androidId);

        // A null ID and this one fixed value are both sent to the file-backed fallback.
        if (androidId == null || androidId.equals("9774d56d682e549c")) {
            //buggy ANDROID_ID
            IdentifierStorage.log("Buggy ANDROID_ID !");

            // A UUID stored by an earlier run is reused, so the random fallback stays the same
            // across launches while the file exists.
            uuid = IdentifierStorage.readUuid(context);
            if (uuid == null) {
                IdentifierStorage.log("Creating UUID");
                //generate UUID
                uuid = UUID.randomUUID().toString();

                try {
                    IdentifierStorage.log("Storing UUID");
                    //store uuid
                    IdentifierStorage.saveUuid(context, uuid);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The generated UUID is dropped here, so identifier ends up null rather than
                    // unsaved.
                    return null;
                }
            }
            IdentifierStorage.log("UUID : " + uuid);
        } else {
            //generate UUID
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
            IdentifierStorage.log("UUID : " + uuid);
        }
        return uuid;
    }

}
