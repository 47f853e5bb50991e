/*
 * Stand-in for the Crosswalk web engine's download listener base class: Crosswalk (org.xwalk.core)
 * is not served. The engine calls onDownloadStart when a page starts a download.
 */
package org.xwalk.core;

import android.content.Context;

public abstract class XWalkDownloadListener {

  public XWalkDownloadListener(final Context context) {}

  public abstract void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
