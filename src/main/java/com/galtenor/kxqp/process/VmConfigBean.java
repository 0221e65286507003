package com.galtenor.kxqp.process;

/** The VM jar update config, filled and read by the native side of VL. */
public class VmConfigBean {
}
