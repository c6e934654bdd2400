package com.mobile.sdk.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mobile.sdk.SdkBackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {

    @Test
    public void tokenIsFetchedOnceThenServedFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the backend's clock runs over 3 h ahead: the signature only holds with the time diff of getconf
        SdkBackendStandIn backend = SdkBackendStandIn.get(context.getPackageName(), "client-secret");
        TokenManager.init(context);
        TokenManager.setClientSecret("client-secret");
        TokenManager.resetToken();
        int issued = backend.tokensIssued.get();

        String token = TokenManager.getToken();
        assertTrue(backend.tokens.containsKey(token));
        assertEquals(token, TokenManager.getToken());
        assertEquals(issued + 1, backend.tokensIssued.get());
    }
}
