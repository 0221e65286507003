// Stand-in for the GDT SDK settings class com.qq.e.comm.managers.setting.GlobalSetting.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int personalizedState;

    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }
}
