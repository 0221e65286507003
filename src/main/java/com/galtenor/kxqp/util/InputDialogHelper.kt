package com.galtenor.kxqp.util

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText

/** Debug dialogs that take a path or shell lines and run them through [ShellUtil]. */
class InputDialogHelper private constructor() {

    /** Zips the given file or folder to "<path>.zip". */
    fun showCompressDialog(activity: Activity) = ask(activity, "zip", false) { path ->
        show(activity, "${ShellUtil.exec("zip $path $path.zip")}")
    }

    fun showDeleteDialog(activity: Activity) = ask(activity, "rm", false) { path ->
        show(activity, "${ShellUtil.exec("rm $path")}")
    }

    /** Runs each line as a command and shows all results. */
    fun showCommandDialog(activity: Activity) = ask(activity, "shell", true) { text ->
        ShellUtil.execMultiLine(text) { result -> activity.runOnUiThread { show(activity, result) } }
    }

    private fun ask(activity: Activity, title: String, multiLine: Boolean, onInput: (String) -> Unit) {
        val input = EditText(activity).apply { if (!multiLine) setSingleLine() }
        AlertDialog.Builder(activity).setTitle(title).setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ -> onInput(input.text.toString().trim()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun show(activity: Activity, result: String) {
        AlertDialog.Builder(activity).setMessage(result).setPositiveButton(android.R.string.ok, null).show()
    }

    companion object {
        @JvmStatic
        val instance = InputDialogHelper()
    }
}
