package ecommerce.plobalapps.shopify;

import android.os.Looper;

import java.util.concurrent.Callable;

import ecommerce.plobalapps.shopify.api.config.StoreConfig;
import ecommerce.plobalapps.shopify.common.AppBackend;
import plobalapps.android.baselib.network.Backend;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The stand-in server for the library tests, and a wait for results delivered on the main thread. */
final class StubBackend {
    static StubServer server;

    private StubBackend() {
    }

    static void start() throws Exception {
        server = new StubServer();
        server.start(0);
        System.setProperty(Backend.PROPERTY, server.baseUrl());
    }

    static void stop() {
        server.stop();
        System.clearProperty(Backend.PROPERTY);
    }

    /** Forgets the shop, so that it is read from the app details again. */
    static void reset() {
        AppBackend.clear();
        StoreConfig.getInstance().clear();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no result in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
