// Stand-in for the core runtime: only what the UI-testing library calls.
package com.genexus.android.core.application

import android.webkit.WebView

interface QueryViewerLoadingListener {
    fun onQueryViewerLoadStarted(webView: WebView, url: String)
    fun onQueryViewerLoadFinished(webView: WebView, url: String)
}
