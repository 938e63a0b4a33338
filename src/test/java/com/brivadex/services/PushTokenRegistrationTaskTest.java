/*
 * For each test, starts a StubServer and points Backend.PROPERTY at it, then clears the property
 * and stops the server afterwards. The test registers a token and reads the request body the
 * server recorded under push-tokens. It checks that AppHelper also keeps the token, and that an
 * empty token fails to register.
 */
package com.brivadex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivadex.logging.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import plobalapps.android.baselib.network.Backend;
import stubserver.StubServer;

/** The push token goes to the app-config backend's push-tokens endpoint with the device id. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenRegistrationTaskTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        // Port 0 asks for any free port, which baseUrl then reports.
        server.start(0);
        System.setProperty(Backend.PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later tests in the same JVM from pointing at a stopped
        // server.
        System.clearProperty(Backend.PROPERTY);
        server.stop();
    }

    @Test
    public void theTokenIsRegisteredAndKept() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new PushTokenRegistrationTask(context, "token-1", "device-1").register());

        List<Object> recorded = server.data().recorded.get("push-tokens");
        // Exactly one body was recorded, so register sent a single request.
        assertEquals(1, recorded.size());
        Map<?, ?> body = (Map<?, ?>) recorded.get(0);
        assertEquals("token-1", body.get("token"));
        assertEquals("device-1", body.get("device_id"));
        assertEquals("token-1", AppHelper.getInstance(context).getPushToken());

        // After the successful call above, an empty token still makes register return false.
        assertFalse(new PushTokenRegistrationTask(context, "", "device-1").register());
    }
}
