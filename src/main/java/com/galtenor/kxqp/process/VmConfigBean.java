package com.galtenor.kxqp.process;

/** The VM jar update config, filled and read by the native side of VL. */
public class VmConfigBean {
    private VmInfo vmInfo;

    public VmInfo getVmInfo() {
        return vmInfo;
    }

    /** The VM jar the server offers; version 0 means none. */
    public static class VmInfo {
        private int version;

        public int getVersion() {
            return version;
        }
    }
}
