package plobalapps.android.baselib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.common.AppBackend;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;

/**
 * The app's request service (bound; BaseActivity.sendRequest talks to it). A screen sends a Message
 * whose what is a request code, whose data is the request Bundle and whose replyTo is the screen's
 * Messenger; the reply goes back to replyTo with the same what and the Bundle keys that the
 * screen's handler reads (REQUEST_STATUS always). The requests are handled one after another on a
 * worker thread, so network work never runs on the main thread and a cart change is done before
 * the next request is read. An unknown code is ignored; a request without replyTo is still done.
 */
public class RequestService extends Service {
    private static final String LOG_TAG = "RequestService";

    private HandlerThread worker;
    private Messenger messenger;
    private Requests requests;

    @Override
    public void onCreate() {
        super.onCreate();
        AppBackend.init(this);
        AppDataHandler.getInstance(this);
        AppDataHandler.isRunning = true;
        requests = new Requests(this);
        worker = new HandlerThread(LOG_TAG);
        worker.start();
        messenger = new Messenger(new IncomingHandler(worker.getLooper()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        AppDataHandler.isRunning = false;
        if (worker != null) {
            worker.quitSafely();
        }
        super.onDestroy();
    }

    /** Reads the requests on the worker thread. */
    private class IncomingHandler extends Handler {
        IncomingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.peekData();
            Bundle request = data == null ? new Bundle() : new Bundle(data);
            Reply reply = new Reply(RequestService.this, msg.what, msg.replyTo);
            try {
                if (requests.handle(msg.what, request, reply)) {
                    reply.send();
                }
            } catch (Exception e) {
                AppLog.error(LOG_TAG, "request " + msg.what + " failed: " + e);
                reply.status(false);
                reply.putMessage(Texts.text(RequestService.this, "service_request_failed",
                        "Something went wrong. Please try again."));
                reply.send();
            }
        }
    }
}
