/*
 * Builder is the content; build returns that same object.
 */
package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for Facebook's link share content. */
public class ShareLinkContent {
    public String mTitle;
    public String mDescription;
    public Uri mUrl;

    public static class Builder extends ShareLinkContent {
        public Builder setContentTitle(String aTitle) { mTitle = aTitle; return this; }
        public Builder setContentDescription(String aDescription) { mDescription = aDescription; return this; }
        public Builder setContentUrl(Uri aUrl) { mUrl = aUrl; return this; }
        public ShareLinkContent build() { return this; }
    }
}
