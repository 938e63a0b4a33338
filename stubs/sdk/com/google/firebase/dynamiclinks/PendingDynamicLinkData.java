// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks): resolves a dynamic link
// URL that carries a "link" query parameter to that deep link; anything else resolves to no link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
