package com.mobile.sdk.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mobile.sdk.SdkBackendStandIn;
import com.mobile.sdk.identification.DeviceIdentifier;
import com.mobile.sdk.token.TokenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServerTrackingTest {

    private Context context;
    private SdkBackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        backend = SdkBackendStandIn.get(context.getPackageName(), "client-secret");
        backend.tracked.clear();
        ServerTracking.init(context);
        TokenManager.setClientSecret("client-secret");
    }

    @Test
    public void referrerIsTrackedWithTokenPackageAndDeviceId() throws Exception {
        String referrer = "utm_source=store&utm_campaign=launch 2";
        ServerTracking.track(referrer);

        Map<String, String> received = backend.tracked.poll(20, TimeUnit.SECONDS);
        assertNotNull(received);
        assertEquals(TokenManager.getToken(), received.get("token"));
        assertEquals(context.getPackageName(), received.get("packageName"));
        assertNotNull(DeviceIdentifier.getIdentifier());
        assertEquals(DeviceIdentifier.getIdentifier(), received.get("userKey"));
        assertEquals(referrer, received.get("referrer"));
    }

    @Test
    public void invalidTokenReplyResetsTheToken() throws Exception {
        String token = TokenManager.getToken();
        assertTrue(ServerTracking.sendRequest("utm_source=store"));

        // the backend no longer knows the token: it answers 418 and the next call fetches a new one
        backend.tokens.clear();
        assertFalse(ServerTracking.sendRequest("utm_source=store"));
        String renewed = TokenManager.getToken();
        assertNotEquals(token, renewed);
        assertTrue(backend.tokens.containsKey(renewed));
    }
}
