/*
 * Location alert that, after granting, lists the allow-always radio button id and then Back.
 */
package com.genexus.android.uitesting.system.alerts

class Tracking : Location() {

    override fun postPermissionActions(): List<String> =
        listOf("com.android.permissioncontroller:id/allow_always_radio_button", "Back")
}
