package com.genexus.android.uitesting.system

/**
 * Kinds of system permission alert, with Any used when the kind is not fixed in advance.
 */
enum class SystemAlertType {
    Any,
    Bluetooth,
    Location,
    Calendar,
    Camera,
    Contacts,
    Microphone,
    Photos,
    Storage,
}
