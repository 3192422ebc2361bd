package com.genexus.android.uitesting.system

import androidx.test.uiautomator.Configurator
import com.genexus.android.uitesting.UITestSDAPIOffline
import com.genexus.android.uitesting.showScreen
import com.genexus.android.uitesting.system.alerts.Any
import com.genexus.android.uitesting.system.alerts.Calendar
import com.genexus.android.uitesting.system.alerts.Location
import com.genexus.android.uitesting.system.alerts.Restricted
import com.genexus.android.uitesting.system.alerts.SystemAlert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PermissionDialogTest {

    @Test
    fun tapsNothingWhenNoDialogShows() {
        // No accessibility tree here: UiDevice answers at once that nothing shows.
        Configurator.getInstance().waitForIdleTimeout = 0
        showScreen()
        UITestSDAPIOffline.tapSystemAlertIfShown("location", SystemAlertButton.AllowWhenInUse.index)
    }

    @Test
    fun alertsPlaceTheirButtonsByType() {
        assertTrue(SystemAlert.get("LOCATION") is Location && SystemAlert.get("calendar") is Calendar)
        assertEquals(listOf(Any::class, Any::class, Any::class), listOf(null, "", "Camera").map { SystemAlert.get(it)::class })
        val buttons = SystemAlertButton.values().toList()
        assertEquals(listOf(1, 0, 0, 0, 0), buttons.map { Any().buttonIndex(it) })
        assertEquals(listOf(2, 1, 1, 0, 0), buttons.map { Location().buttonIndex(it) })
        assertThrows(ButtonNotFoundException::class.java) { object : Restricted() {}.buttonIndex(SystemAlertButton.AllowAlways) }
    }
}
