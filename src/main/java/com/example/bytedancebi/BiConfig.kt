package com.example.bytedancebi

/**
 * BI settings handed to BiManager.init (CP builds it natively).
 */
class BiConfig(val appId: String)
