package plobalapps.android.baselib.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.api.config.StoreConfig;
import ecommerce.plobalapps.shopify.common.AppBackend;
import ecommerce.plobalapps.shopify.storefront.ShopSession;
import plobalapps.android.baselib.network.Backend;
import plobalapps.android.baselib.utils.AppDataHandler;
import stubserver.StubServer;

/**
 * A screen's side of the request service for the tests: the host's part of a bind (the service's
 * binder registered for its ComponentName), a Messenger of the main thread for the replies, and the
 * backend stand-in on a free loopback port.
 */
final class ServiceClient {
    static StubServer server;

    final Context context;
    final ServiceController<RequestService> controller;
    final Messenger service;
    final List<Message> replies = new ArrayList<>();
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = Message.obtain(msg);
            copy.setData(msg.getData());
            replies.add(copy);
        }
    });

    static void startServer() throws Exception {
        server = new StubServer();
        server.start(0);
        System.setProperty(Backend.PROPERTY, server.baseUrl());
    }

    static void stopServer() {
        server.stop();
        System.clearProperty(Backend.PROPERTY);
    }

    /** Binds a new service with empty local stores and no signed-in customer. */
    ServiceClient(Context context) {
        this.context = context;
        AppBackend.clear();
        StoreConfig.getInstance().clear();
        AppDataHandler.getInstance(context).clearAll();
        ShopSession.get(context).clear();
        controller = Robolectric.buildService(RequestService.class).create();
        Intent intent = new Intent(context, RequestService.class);
        IBinder binder = controller.get().onBind(intent);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(context, RequestService.class), binder);
        service = new Messenger(binder);
    }

    void close() {
        controller.destroy();
    }

    /** Sends a request as a screen does: what = code, data = the bundle, replyTo = this client. */
    void send(int code, Bundle data) throws RemoteException {
        Message message = Message.obtain(null, code);
        if (data != null) {
            message.setData(data);
        }
        message.replyTo = replyTo;
        service.send(message);
    }

    /** Sends the request and waits for the reply with that code (10 s at most). */
    Bundle request(int code, Bundle data) throws Exception {
        send(code, data);
        Message reply = await(code, 10000);
        if (reply == null) {
            throw new AssertionError("no reply to " + code);
        }
        return reply.getData();
    }

    /** The next reply with this code (removed from the received ones), or null after the time. */
    Message await(int code, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message message : replies) {
                if (message.what == code) {
                    replies.remove(message);
                    return message;
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(10);
        }
    }
}
