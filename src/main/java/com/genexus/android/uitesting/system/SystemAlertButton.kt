package com.genexus.android.uitesting.system

/**
 * Permission dialog buttons with numeric codes, where Ok (2) and every higher code count as
 * positive.
 */
enum class SystemAlertButton(val index: Short) {
    DoNotAllow(1),
    Ok(2),
    AllowOnce(3),
    AllowWhenInUse(4),
    AllowAlways(5);

    fun isPositive() : Boolean {
        return index >= Ok.index
    }
}
