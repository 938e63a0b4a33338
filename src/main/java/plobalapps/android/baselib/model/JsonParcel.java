package plobalapps.android.baselib.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/** Writes a JSONObject field into a Parcel as its text and reads it back. */
final class JsonParcel {

    private JsonParcel() {
    }

    static void write(Parcel dest, JSONObject json) {
        dest.writeString(json == null ? null : json.toString());
    }

    static JSONObject read(Parcel in) {
        String text = in.readString();
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
