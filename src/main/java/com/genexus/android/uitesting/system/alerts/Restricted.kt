/*
 * Base for alerts that never offer AllowAlways. It keeps the generic descriptions and follow-up
 * actions but supplies its own button indexes for each API level, and it throws
 * ButtonNotFoundException when asked for AllowAlways.
 */
package com.genexus.android.uitesting.system.alerts

import android.os.Build
import com.genexus.android.uitesting.system.ButtonNotFoundException
import com.genexus.android.uitesting.system.SystemAlertButton

abstract class Restricted : Any() {

    override fun buttonIndex(alertButton: SystemAlertButton): Int =
        when (alertButton) {
            // There is no M branch here, so API 23 falls to else. For example, DoNotAllow yields 2
            // there.
            SystemAlertButton.DoNotAllow ->
                when (Build.VERSION.SDK_INT) {
                    in Build.VERSION_CODES.N..Build.VERSION_CODES.P -> 0
                    Build.VERSION_CODES.Q -> 1
                    else -> 2
                }
            SystemAlertButton.Ok ->
                when (Build.VERSION.SDK_INT) {
                    in Build.VERSION_CODES.N..Build.VERSION_CODES.P -> 1
                    Build.VERSION_CODES.Q -> 0
                    else -> 1
                }
            SystemAlertButton.AllowOnce ->
                when (Build.VERSION.SDK_INT) {
                    in Build.VERSION_CODES.N..Build.VERSION_CODES.P -> 1
                    Build.VERSION_CODES.Q -> 0
                    else -> 1
                }
            // AllowWhenInUse matches AllowOnce except above Q, where it is 0 rather than 1.
            SystemAlertButton.AllowWhenInUse ->
                when (Build.VERSION.SDK_INT) {
                    in Build.VERSION_CODES.N..Build.VERSION_CODES.P -> 1
                    Build.VERSION_CODES.Q -> 0
                    else -> 0
                }
            // Callers asking for AllowAlways get an exception rather than an index, so a subclass
            // that offers that button has to override buttonIndex.
            SystemAlertButton.AllowAlways -> throw ButtonNotFoundException("AllowAlways is never an option for " + "Restricted type")
        }
}
