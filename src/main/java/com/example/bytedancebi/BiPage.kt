package com.example.bytedancebi

/**
 * Marks a screen as a BI page.
 */
interface BiPage
