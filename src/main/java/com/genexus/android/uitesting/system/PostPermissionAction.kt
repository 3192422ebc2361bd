package com.genexus.android.uitesting.system

/**
 * Lists follow-up steps after a permission choice; Back is the only one.
 */
enum class PostPermissionAction {
    Back
}
