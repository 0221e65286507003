/*
 * Handles the two buttons of the dialog that AddGameFragment shows for handler message 8. The left
 * button only closes the dialog. The right button reports action 5, closes the dialog and opens
 * MemberActivity in a new task.
 */
package com.elnovan.wxdk.settings

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent

import com.elnovan.wxdk.ad.banner.MemberActivity
import com.elnovan.wxdk.settings.CommonDialog.DialogClickListener

class AddGameDialogListener(private val fragment: AddGameFragment) : DialogClickListener {
    override fun onClickLeft(dialog: Dialog) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    override fun onClickRight(dialog: Dialog) {
        ActionReporter.report(fragment.appContext, 5)
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        val intent = Intent()
        // The component is built from the host's own package name, so MemberActivity is resolved
        // inside this app.
        intent.setComponent(ComponentName(fragment.appContext!!.packageName, MemberActivity::class.java.name))
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        fragment.startActivity(intent)
    }
}
