/*
 * Shows CloudMultiOpenFragment as the only content of this screen and reports a fixed page name
 * through DialogNameProvider.
 */
package com.android.app.cloud.ui

import android.os.Bundle

import com.android.app.cloudPhone.client.R
import com.example.bytedancebi.DialogNameProvider
import com.galtenor.kxqp.ui.ZmFragmentActivity

class DemoActivity : ZmFragmentActivity(), DialogNameProvider {

    companion object {
        private val tag = "CloudMain2Activity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_demo)
        val fragment = CloudMultiOpenFragment()
        // Replacing, not adding, keeps a single fragment in fl_root even when onCreate runs again
        // after the activity is recreated.
        supportFragmentManager.beginTransaction().replace(R.id.fl_root, fragment).commitAllowingStateLoss()
    }

    override fun getPageName(): String {
        return "云双开"
    }
}
