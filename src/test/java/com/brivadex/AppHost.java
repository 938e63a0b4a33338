package com.brivadex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import plobalapps.android.baselib.network.Backend;
import plobalapps.android.baselib.service.RequestService;
import stubserver.StubServer;

/**
 * The host's part of running the app under Robolectric, and no more: the backend stand-in on a
 * loopback port with the backend setting pointed at it, the request service's binder registered for
 * its ComponentName, the launcher intent resolved and started, the looper run while the app works,
 * and each activity that the app starts brought up.
 */
public final class AppHost {
    public static StubServer server;
    private static ServiceController<RequestService> service;
    private static IBinder serviceBinder;

    private AppHost() {
    }

    /** Starts the backend stand-in (any free port) and points the app at it. */
    public static void startBackend() throws IOException {
        server = new StubServer();
        server.start(0);
        System.setProperty(Backend.PROPERTY, server.baseUrl());
    }

    /** Points the app at a port where nothing answers. */
    public static void backendDown() throws IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            System.setProperty(Backend.PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    public static void stop() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty(Backend.PROPERTY);
    }

    /** Registers the request service's binder for bindService, as the system would. */
    public static void bindRequestService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(RequestService.class).create();
        Intent intent = new Intent(app, RequestService.class);
        IBinder binder = service.get().onBind(intent);
        serviceBinder = binder;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, RequestService.class), binder);
    }

    /** Sends a request to the request service as a screen does (a login, where a job starts logged in) and waits for its reply. */
    public static android.os.Bundle request(int code, android.os.Bundle data) throws android.os.RemoteException {
        final android.os.Bundle[] reply = new android.os.Bundle[1];
        android.os.Message message = android.os.Message.obtain(null, code);
        message.setData(data);
        message.replyTo = new android.os.Messenger(new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == code && reply[0] == null) {
                    reply[0] = msg.getData();
                }
            }
        });
        new android.os.Messenger(serviceBinder).send(message);
        waitFor("the reply to request " + code, () -> reply[0] != null, 10000);
        return reply[0];
    }

    /** Starts the activity that the manifest names as the launcher, through its launcher intent. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        if (info == null) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        main.setClassName(app.getPackageName(), info.activityInfo.name);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(main);
    }

    /** Creates, starts and resumes the activity that an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for a moment (background work posts its results to it). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while, as the app loads its content. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        idle();
    }

    /** Lets time pass on the main looper's clock, so that delayed work (a typing pause) runs. */
    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app starts another activity, then brings that one up. */
    public static Activity followNextActivity(long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        waitFor("the next activity", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
        return start(next[0]);
    }

    /**
     * Waits until a started activity finishes, then hands its result to the activity that started
     * it (onActivityResult), as the system does.
     */
    public static void returnResult(Activity finished, Activity caller, long timeoutMs) {
        waitFor(finished.getClass().getSimpleName() + " to finish", finished::isFinishing, timeoutMs);
        org.robolectric.shadows.ShadowActivity result = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
        idle();
    }

    /**
     * Waits until the app starts a screen of outside code (a sign-in service's, for instance), and
     * answers it: the caller gets resultCode and the request intent back, as from that screen.
     */
    public static Intent answerOutsideActivity(Activity caller, int resultCode, long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        waitFor("an outside screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
        shadowOf(caller).receiveResult(next[0], resultCode, next[0]);
        idle();
        return next[0];
    }

    /** The texts of the visible TextViews (buttons and tabs included) under a view, in order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
