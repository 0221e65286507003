// Stand-in for the GDT SDK hybrid page settings com.qq.e.ads.hybrid.HybridADSetting.
package com.qq.e.ads.hybrid;

public class HybridADSetting {
}
