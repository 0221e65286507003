/*
 * Native ad variant built through the factory-plus-parameters constructor; setup comes from its
 * native parent.
 */
package com.android.app.content.avds.jrttnew;

import com.android.app.content.avds.AvdsFactory;

import java.util.Map;

public class JrttNewAvdVariant extends JrttNewNativeAvd {

    public JrttNewAvdVariant(AvdsFactory factory, Map<String, Object> params) {
        super(factory);
    }

}
