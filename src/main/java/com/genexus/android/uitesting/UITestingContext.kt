package com.genexus.android.uitesting

/**
 * <summary>
 * Contains the possibles context values to be used in the GxUITesting commands.
 * </summary>
 * <value>
 * <UITestingContext name="ApplicationBar">
 * This value should be used when the command is being executed over the application bar.
 * </UITestingContext>
 * </value>
 */
enum class UITestingContext {
    /**
     * TestCommand compares the context parameter to this name, ignoring case.
     */
    ApplicationBar
}
