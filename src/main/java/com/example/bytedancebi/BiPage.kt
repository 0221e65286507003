package com.example.bytedancebi

/**
 * Marks a screen as a BI page; n() is the page's name in its events.
 */
interface BiPage {
    fun n(): String
}
