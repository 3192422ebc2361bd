/*
 * Registers a new QueryViewerIdlingResource each time a query viewer starts loading. Finishing a
 * load does nothing, so these resources stay registered until release removes every one of them.
 */
package com.genexus.android.uitesting.idlingresources

import android.webkit.WebView
import androidx.test.espresso.IdlingRegistry
import com.genexus.android.core.application.QueryViewerLoadingListener

object QueryViewerIdlingManager : QueryViewerLoadingListener {
    override fun onQueryViewerLoadStarted(webView: WebView, url: String) {
        IdlingRegistry.getInstance().register(QueryViewerIdlingResource())
    }

    override fun onQueryViewerLoadFinished(webView: WebView, url: String) {}

    fun release() {
        for (r in IdlingRegistry.getInstance().resources) {
            if (r is QueryViewerIdlingResource) {
                IdlingRegistry.getInstance().unregister(r)
            }
        }
    }
}
