/*
 * Callbacks PermissionDialog makes, one per button press.
 */
package app.magnifier.feature.main.dialog

interface PermissionDialogListener {
    fun onDialogConfirm()
    fun onDialogCancel()
}
