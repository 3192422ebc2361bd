/*
 * Describes a permission dialog for subclasses to fill in: its type, the texts that identify it,
 * the actions after a tap, and each button's position. The companion picks the subclass by type
 * name.
 */
package com.genexus.android.uitesting.system.alerts

import com.genexus.android.uitesting.system.SystemAlertButton
import com.genexus.android.uitesting.system.SystemAlertType

/**
 * A system permission dialog: how to recognise it and where its buttons are.
 */
abstract class SystemAlert {

    abstract fun type(): SystemAlertType

    /**
     * Texts, any of which on screen shows the dialog is present.
     */
    abstract fun descriptions(): List<String>

    /**
     * Resource ids to click, or "Back", after a positive button was tapped.
     */
    abstract fun postPermissionActions(): List<String>?

    abstract fun buttonIndex(alertButton: SystemAlertButton): Int

    companion object {
        /**
         * By SystemAlertType name in any case: Location and Calendar have their own alert; anything
         * else, null or empty gives Any.
         */
        fun get(alertTypeDescription: String?): SystemAlert =
            when (SystemAlertType.values().firstOrNull { it.name.equals(alertTypeDescription, ignoreCase = true) }) {
                SystemAlertType.Location -> Location()
                SystemAlertType.Calendar -> Calendar()
                else -> Any()
            }
    }
}
