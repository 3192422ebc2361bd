/*
 * Describes a generic permission alert that matches wording containing "allow" or "permitir" and
 * needs no follow-up actions after granting. DoNotAllow takes the deny index and every other
 * button takes the allow index. On M and R the allow button is at index 1 and deny at 0, while all
 * other levels swap them.
 */
package com.genexus.android.uitesting.system.alerts

import android.os.Build
import com.genexus.android.uitesting.system.SystemAlertButton
import com.genexus.android.uitesting.system.SystemAlertType

open class Any : SystemAlert() {

    override fun type(): SystemAlertType = SystemAlertType.Any

    override fun descriptions() = listOf("allow", "permitir")

    override fun postPermissionActions(): List<String>? = null

    /**
     * For example, on API 30 (R) Ok resolves to index 1 and DoNotAllow to 0.
     */
    override fun buttonIndex(alertButton: SystemAlertButton): Int =
        when (alertButton) {
            SystemAlertButton.DoNotAllow -> getDefaultDenyIndex()
            else -> getDefaultAllowIndex()
        }

    private fun getDefaultAllowIndex(): Int =
        when (Build.VERSION.SDK_INT) {
            Build.VERSION_CODES.M -> 1
            in Build.VERSION_CODES.N..Build.VERSION_CODES.P -> 0
            Build.VERSION_CODES.Q -> 0
            Build.VERSION_CODES.R -> 1
            else -> 0
        }

    private fun getDefaultDenyIndex(): Int =
        when (Build.VERSION.SDK_INT) {
            Build.VERSION_CODES.M -> 0
            in Build.VERSION_CODES.N..Build.VERSION_CODES.P -> 1
            Build.VERSION_CODES.Q -> 1
            Build.VERSION_CODES.R -> 0
            else -> 1
        }
}
