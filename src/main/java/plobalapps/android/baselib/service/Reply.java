package plobalapps.android.baselib.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import java.io.Serializable;
import java.util.ArrayList;

import plobalapps.android.baselib.utils.AppLog;

/**
 * The reply to one request: the Bundle under construction and the screen's Messenger. It goes back
 * with the request's what; a request may also send further messages (another what) to the same
 * Messenger.
 */
final class Reply {
    static final String STATUS = "REQUEST_STATUS";

    final Context context;
    final int what;
    final Bundle data = new Bundle();
    private final Messenger to;
    private boolean sent;

    Reply(Context context, int what, Messenger to) {
        this.context = context;
        this.what = what;
        this.to = to;
        data.putBoolean(STATUS, false);
    }

    Reply status(boolean ok) {
        data.putBoolean(STATUS, ok);
        return this;
    }

    boolean ok() {
        return data.getBoolean(STATUS);
    }

    /** The user-facing message, under the string message (and "message"). */
    Reply putMessage(String text) {
        data.putString(Texts.key(context, "message"), text);
        data.putString("message", text);
        return this;
    }

    /** Copies these request keys (when the request has them) into the reply. */
    Reply echo(Bundle request, String... keys) {
        for (String key : keys) {
            copy(request, data, key);
        }
        return this;
    }

    /** Sends the reply (once). */
    void send() {
        if (!sent) {
            sent = true;
            send(what, data);
        }
    }

    /** Sends another message (such as what 3 after 2) to the same Messenger. */
    void send(int code, Bundle bundle) {
        if (to == null) {
            return;
        }
        Message message = Message.obtain(null, code);
        message.setData(bundle);
        try {
            to.send(message);
        } catch (RemoteException e) {
            AppLog.warn("RequestService", "reply " + code + " not delivered: " + e);
        }
    }

    @SuppressWarnings("unchecked")
    static void copy(Bundle from, Bundle to, String key) {
        if (from == null || !from.containsKey(key)) {
            return;
        }
        Object value = from.get(key);
        if (value == null) {
            to.putString(key, null);
        } else if (value instanceof String) {
            to.putString(key, (String) value);
        } else if (value instanceof Integer) {
            to.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            to.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            to.putLong(key, (Long) value);
        } else if (value instanceof Parcelable) {
            to.putParcelable(key, (Parcelable) value);
        } else if (value instanceof ArrayList && isParcelableList((ArrayList<?>) value)) {
            to.putParcelableArrayList(key, (ArrayList<? extends Parcelable>) value);
        } else if (value instanceof Serializable) {
            to.putSerializable(key, (Serializable) value);
        }
    }

    private static boolean isParcelableList(ArrayList<?> list) {
        for (Object item : list) {
            if (!(item instanceof Parcelable)) {
                return false;
            }
        }
        return !list.isEmpty();
    }
}
