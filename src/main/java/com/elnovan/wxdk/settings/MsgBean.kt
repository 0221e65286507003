/*
 * Immutable title and description pair whose toString shows both values.
 */
package com.elnovan.wxdk.settings

class MsgBean(val title: String, val description: String) {
    override fun toString(): String {
        return "MsgBean(title='$title', description='$description')"
    }
}
