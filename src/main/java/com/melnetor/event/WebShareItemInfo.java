package com.melnetor.event;

import android.net.Uri;

/**
 * What the web share sheet sends: a title and a link as text, and a local thumbnail when there is one.
 */
public class WebShareItemInfo {
    public String link;
    public String title;
    public String thumbUriPath;
    public Uri mThumbUri;
}
