package plobalapps.android.baselib.service;

import android.content.Context;

/**
 * The words of the requests and replies: the app's string resources by name (the screens put and
 * read their Bundle keys as getString(R.string.name)); the name itself when the app has no such
 * string. Also the service's own messages: a string resource when the app has one, else English.
 */
final class Texts {

    private Texts() {
    }

    /** The value of the string resource with this name, else the name. */
    static String key(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    /** The string resource with this name, else the fallback text. */
    static String text(Context context, String name, String fallback) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? fallback : context.getString(id);
    }

    /** Whether the tag is the value of one of these string resources (or the name), ignoring case. */
    static boolean is(Context context, String tag, String... names) {
        if (tag == null) {
            return false;
        }
        for (String name : names) {
            if (tag.equalsIgnoreCase(key(context, name)) || tag.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
