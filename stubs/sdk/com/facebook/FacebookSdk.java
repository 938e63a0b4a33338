// Stand-in for the Facebook login SDK (com.facebook), which is not served here. A sign-in completes
// with the account that the system property brivadex.signin.facebook names ("email|name"); without it
// the sign-in is cancelled.
package com.facebook;

/** The SDK entry point: always initialized; its request codes start at 64206. */
public final class FacebookSdk {
    public static final int CALLBACK_REQUEST_CODE_OFFSET = 64206;
    static final String ACCOUNT_PROPERTY = "brivadex.signin.facebook";

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return true;
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= CALLBACK_REQUEST_CODE_OFFSET && requestCode < CALLBACK_REQUEST_CODE_OFFSET + 100;
    }

    /** The configured account as {email, first name, last name}, or null. */
    public static String[] configuredAccount() {
        String value = System.getProperty(ACCOUNT_PROPERTY);
        if (value == null || !value.contains("@")) {
            return null;
        }
        String[] parts = value.split("\\|", 2);
        String name = parts.length > 1 ? parts[1].trim() : "";
        int space = name.indexOf(' ');
        return new String[]{parts[0].trim(), space < 0 ? name : name.substring(0, space), space < 0 ? "" : name.substring(space + 1)};
    }
}
