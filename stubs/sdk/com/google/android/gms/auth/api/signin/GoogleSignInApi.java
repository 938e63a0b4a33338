// Stand-in for Google Sign-In (play-services-auth, com.google.android.gms.auth.api), which is not
// served here. A sign-in completes with the account that the system property brivadex.signin.google
// names ("email|name"); without it the sign-in is cancelled (status 12501).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

/** Starts a sign-in and reads its result. */
public class GoogleSignInApi {
    public static final String ACCOUNT_PROPERTY = "brivadex.signin.google";
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final int SIGN_IN_CANCELLED = 12501;

    /** The sign-in screen's intent; it carries the configured account, if any. */
    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInAccount account = GoogleSignInAccount.configured();
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT, account.getEmail() + "|" + account.getDisplayName());
        }
        return intent;
    }

    /** The result: the configured account, or cancelled. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.configured();
        if (account == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS), client);
    }
}
