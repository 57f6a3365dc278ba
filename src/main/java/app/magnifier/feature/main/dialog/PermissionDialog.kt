/*
 * The text and listener come in through the constructor, and onCreateView puts the text into the
 * dialog_permission layout and wires the two buttons. A caller only shows the dialog and waits for
 * one listener call.
 */
package app.magnifier.feature.main.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.waver.butler.R

/**
 * Explains why a permission is needed: [content], then confirm and cancel, each of which tells
 * [listener] and closes the dialog.
 */
class PermissionDialog(private val content: String, private val listener: PermissionDialogListener) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_permission, container, false)
        view.findViewById<TextView>(R.id.tv_content).text = content
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            // The listener runs while the dialog is still showing. Dismiss then removes it through
            // a fragment transaction, which the tests see only after the main looper idles.
            listener.onDialogConfirm()
            dismiss()
        }
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            listener.onDialogCancel()
            dismiss()
        }
        return view
    }
}
