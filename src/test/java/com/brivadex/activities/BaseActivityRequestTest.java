/*
 * Checks under Robolectric that BaseActivity's request methods deliver a Message to the binder
 * bound for the request-service component name, and that the reply reaches the caller's Messenger.
 * Before each test, registerService has Robolectric hand out the binder of a main-looper Messenger
 * for that name. Its handler records each request code in received and replies with the same what,
 * a true REQUEST_STATUS and the request's "ID" string under "echo". Replies collect in a list
 * through replyTo. All delivery runs on the main looper, so the tests idle it before asserting.
 */
package com.brivadex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseActivity's round trip through the request service: a request reaches the bound service as a
 * Message (what = code, the Bundle, replyTo), and the service's reply comes back to the caller's
 * Messenger. The host's part (the service's binder for its ComponentName) is a test-local echo.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityRequestTest {

    /**
     * Both the binding intent and the ComponentName registered below are built from this class
     * name, so the shadow answers only a bind for exactly this name.
     */
    static final String SERVICE = "plobalapps.android.baselib.service.RequestService";

    /** The stand-in service: it answers each request with the same what and REQUEST_STATUS, echo. */
    private final List<Integer> received = new ArrayList<>();

    /** A screen that records its connected hook (under the alias name onServiceBound). */
    public static class HookedActivity extends BaseActivity {
        /**
         * Counts connection hooks; the second test expects exactly one, even though two requests
         * were queued before binding.
         */
        int boundCalls;

        @Override
        protected void onServiceBound(ComponentName name, IBinder service) {
            boundCalls++;
        }
    }

    @Before
    public void registerService() {
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
                // The reply reuses the request's what, so a caller matches replies by code: 7
                // sent, 7 back.
                Message reply = Message.obtain(null, msg.what);
                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", true);
                // For a request sent with a null Bundle, getData() still returns an empty Bundle,
                // so echo holds null and the reply still carries data.
                data.putString("echo", msg.getData().getString("ID"));
                reply.setData(data);
                try {
                    // Replies go to the caller's own Messenger; a RemoteException turns into an
                    // AssertionError so that a lost reply fails the test.
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Robolectric returns this binder and ComponentName to any bindService call whose intent
        // matches this one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new android.content.Intent().setClassName(RuntimeEnvironment.getApplication(), SERVICE),
                new ComponentName(RuntimeEnvironment.getApplication(), SERVICE), service.getBinder());
    }

    private Messenger replyTo(final List<Message> replies) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles the delivered Message after handleMessage returns, so a copy
                // is kept instead of msg itself, whose fields would be cleared.
                Message copy = Message.obtain(msg);
                replies.add(copy);
            }
        });
    }

    @Test
    public void requestReachesServiceAndReplyComesBackWithTheSameCode() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Idling runs the connection callback, so the request below goes to an already bound
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        List<Message> replies = new ArrayList<>();
        Bundle request = new Bundle();
        request.putString("ID", "abc");

        activity.sendRequest(7, request, replyTo(replies));
        // The service handler and the reply handler both run only when the main looper is idled;
        // without this, both lists would still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(7, (int) received.get(0));
        assertEquals(1, replies.size());
        assertEquals(7, replies.get(0).what);
        assertEquals("abc", replies.get(0).getData().getString("echo"));
    }

    @Test
    public void requestsSentBeforeBindingAreDeliveredOnceBoundAndAliasesSendTheSame() {
        // Only create(), and the looper is not idled, so no connection callback has run yet when
        // the next two requests are sent.
        ActivityController<HookedActivity> controller = Robolectric.buildActivity(HookedActivity.class).create();
        HookedActivity activity = controller.get();
        List<Message> replies = new ArrayList<>();
        activity.sendToService(9, new Bundle(), replyTo(replies));
        activity.dispatchRequest(10, null, replyTo(replies));
        // Nothing arrives before binding; the two requests are held and then delivered in the
        // order they were sent, 9 then 10.
        assertTrue(received.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, received.size());
        assertEquals(9, (int) received.get(0));
        assertEquals(10, (int) received.get(1));
        assertEquals(2, replies.size());
        // Request 10 was sent with a null Bundle, yet its reply still has data.
        assertNotNull(replies.get(1).getData());
        assertEquals(1, activity.boundCalls);
        assertTrue(activity.isServiceBound());
    }
}
