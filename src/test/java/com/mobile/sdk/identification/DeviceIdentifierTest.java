package com.mobile.sdk.identification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentifierTest {

    @Test
    public void identifierStaysTheSameAcrossCalls() {
        Context context = RuntimeEnvironment.getApplication();
        // The known-buggy ANDROID_ID falls back to a random UUID kept in a file.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        DeviceIdentifier.initIdentifier(context);
        String first = DeviceIdentifier.getIdentifier();
        assertNotNull(first);
        DeviceIdentifier.initIdentifier(context);
        assertEquals(first, DeviceIdentifier.getIdentifier());

        // A real ANDROID_ID gives a UUID derived from it, the same on every call.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        DeviceIdentifier.initIdentifier(context);
        String derived = DeviceIdentifier.getIdentifier();
        assertNotEquals(first, derived);
        DeviceIdentifier.initIdentifier(context);
        assertEquals(derived, DeviceIdentifier.getIdentifier());
    }
}
