/*
 * Calendar alert that keeps the generic button indexes, matches calendar wording, and after
 * granting lists a save control id, then Back.
 */
package com.genexus.android.uitesting.system.alerts

import com.genexus.android.uitesting.system.SystemAlertType

class Calendar : Any() {

    override fun type(): SystemAlertType = SystemAlertType.Calendar

    override fun descriptions() = listOf("calendar", "calendario")

    override fun postPermissionActions() = listOf("com.google.android.calendar:id/save", "Back")
}
