/*
 * Picks numbered clone slots for a package. Slots from 0 up to the stored maximum index that do
 * not hold that package already are reused first, in ascending order. Any shortfall is covered by
 * new indices past the maximum, and the maximum is then raised. Slot occupancy comes from
 * InitialData's app list for each slot, and the maximum from LaunchRuleManager, so
 * getAvailableSlotsByPackage both reads and writes that shared counter.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.ui.InitialData;
import com.elnovan.wxdk.AdInfo;
import com.elnovan.wxdk.LaunchRuleManager;
import com.elnovan.wxdk.settings.AppInfo;

import java.util.ArrayList;

/**
 * 根据当前分身和游戏名寻找可用的可用分身数组
 */
public class SlotAllocator {
    /**
     * 根据游戏分配可用的多开分身
     * @param context
     * @param adInfo 游戏实体
     * @param needSlotCount 需要多少个分身
     * @return 返回可用的分身
     */
    public static ArrayList<Integer> getAvailableSlotsByEntry(Context context, AdInfo adInfo, int needSlotCount) {
        String pkgName = adInfo.getPackageName();
        return getAvailableSlotsByPackage(context, pkgName, needSlotCount);
    }

    public static ArrayList<Integer> getAvailableSlotsByPackage(Context context, String pkgName, int needSlotCount) {
        // 获取当前可用于当前游戏扩展的分身
        ArrayList<Integer> curAvailableSlots = getSlotsWithoutPackage(context, pkgName);
        // 可用的槽位
        ArrayList<Integer> availableSlots = new ArrayList<>();
        // 已有的多开分身数量
        int curSlotCount = curAvailableSlots.size();
        // 如果已有的分身数量能够满足需要
        if (needSlotCount <= curSlotCount) {
            // Example: free slots [0,2,3] and a need of 2 give [0,2], and the stored maximum is
            // left untouched.
            availableSlots.addAll(curAvailableSlots.subList(0, needSlotCount));
        } else {
            // 在当前最大槽位之后追加新的分身
            int slotCount = LaunchRuleManager.getMaxSlotIndex(context);
            availableSlots.addAll(curAvailableSlots);
            int start = slotCount + 1;
            int nextSlot = -1;
            // Example: free slots [0,2], maximum index 3 and a need of 4 add 4 and 5, giving
            // [0,2,4,5], and the maximum becomes 5.
            for (int i = start; i < start + needSlotCount - curSlotCount; i++) {
                availableSlots.add(i);
                nextSlot = i;
            }
            // 更新槽位数量
            LaunchRuleManager.setMaxSlotIndex(context, nextSlot);
        }
        return availableSlots;
    }

    private static ArrayList<Integer> getSlotsWithoutPackage(Context context, String pkgName) {
        ArrayList<Integer> availableSlots = new ArrayList<>();
        // The maximum is read again on each pass. Slot i counts as free when its app list is empty
        // or lacks pkgName. A null pkgName never matches, so every slot counts as free.
        for (int i = 0; i <= LaunchRuleManager.getMaxSlotIndex(context); i++) {
            ArrayList<AppInfo> appInfos = InitialData.getInstance(context).getAppList(-1, i);
            if (appInfos.size() > 0) {
                boolean hasPackage = false;
                for (int j = 0; j < appInfos.size(); j++) {
                    AppInfo appInfo = appInfos.get(j);
                    String packageName = appInfo.getAppPackageName();
                    if (packageName.equals(pkgName)) {
                        hasPackage = true;
                    }
                }
                if (!hasPackage) {
                    availableSlots.add(i);
                }
            } else {
                availableSlots.add(i);
            }
        }
        return availableSlots;
    }
}
