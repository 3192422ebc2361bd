/*
 * Location permission alert that matches location wording, needs no follow-up actions, and
 * replaces the inherited button table with its own indexes for each API level. Unlike its parent,
 * it has an explicit M branch and returns an index for AllowAlways instead of throwing.
 */
package com.genexus.android.uitesting.system.alerts

import android.os.Build
import com.genexus.android.uitesting.system.SystemAlertButton
import com.genexus.android.uitesting.system.SystemAlertType

open class Location : Restricted() {

    override fun type(): SystemAlertType = SystemAlertType.Location

    override fun descriptions() = listOf("location", "ubicación")

    override fun postPermissionActions(): List<String>? = null

    override fun buttonIndex(alertButton: SystemAlertButton): Int =
        when (alertButton) {
            // M through P put deny at index 0, while Q and every later level use 2.
            SystemAlertButton.DoNotAllow ->
                when (Build.VERSION.SDK_INT) {
                    Build.VERSION_CODES.M -> 0
                    in Build.VERSION_CODES.N..Build.VERSION_CODES.P -> 0
                    Build.VERSION_CODES.Q -> 2
                    else -> 2
                }
            // Ok, AllowOnce and AllowWhenInUse share indexes on M through Q. They differ only
            // above Q, where AllowWhenInUse is 0 and the other two are 1.
            SystemAlertButton.Ok ->
                when (Build.VERSION.SDK_INT) {
                    Build.VERSION_CODES.M -> 1
                    in Build.VERSION_CODES.N..Build.VERSION_CODES.P -> 1
                    Build.VERSION_CODES.Q -> 0
                    else -> 1
                }
            SystemAlertButton.AllowOnce ->
                when (Build.VERSION.SDK_INT) {
                    Build.VERSION_CODES.M -> 1
                    in Build.VERSION_CODES.N..Build.VERSION_CODES.P -> 1
                    Build.VERSION_CODES.Q -> 0
                    else -> 1
                }
            SystemAlertButton.AllowWhenInUse ->
                when (Build.VERSION.SDK_INT) {
                    Build.VERSION_CODES.M -> 1
                    in Build.VERSION_CODES.N..Build.VERSION_CODES.P -> 1
                    Build.VERSION_CODES.Q -> 0
                    else -> 0
                }
            // AllowAlways is 1 on M through P and 0 on Q and every later level.
            SystemAlertButton.AllowAlways ->
                when (Build.VERSION.SDK_INT) {
                    Build.VERSION_CODES.M -> 1
                    in Build.VERSION_CODES.N..Build.VERSION_CODES.P -> 1
                    Build.VERSION_CODES.Q -> 0
                    Build.VERSION_CODES.S -> 0
                    else -> 0
                }
        }
}
