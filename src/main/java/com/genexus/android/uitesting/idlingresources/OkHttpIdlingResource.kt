/*
 * Treats a client's OkHttp dispatcher as busy while any call is running. The dispatcher's idle
 * callback notifies Espresso once the last call ends, and the resource stays registered when idle.
 */
package com.genexus.android.uitesting.idlingresources

import okhttp3.Call
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

class OkHttpIdlingResource(client: OkHttpClient) : BaseIdlingResource(false) {
    private val dispatcher: Dispatcher = client.dispatcher()

    init {
        dispatcher.setIdleCallback { onTransitionToIdle() }
    }

    override fun isIdle(): Boolean {
        return dispatcher.runningCallsCount() == 0
    }

    override fun getName(): String {
        // With no running calls, the name ends in " for '[]'", because the empty list prints as
        // [].
        return super.getName() + " for '" + getRequests(dispatcher.runningCalls()) + "'"
    }

    private fun getRequests(calls: List<Call>?): List<String> {
        if (calls == null || calls.isEmpty()) {
            return emptyList<String>()
        }
        val list: MutableList<String> = ArrayList<String>()
        for (call in calls) {
            list.add(call.request().url().toString())
        }
        return list
    }
}
