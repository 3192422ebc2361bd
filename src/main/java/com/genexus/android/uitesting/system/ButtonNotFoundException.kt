/*
 * Unchecked exception that carries only a message, for a button that cannot be found.
 */
package com.genexus.android.uitesting.system

class ButtonNotFoundException(message: String) : RuntimeException(message)
