// Stand-in for the TopOn SDK extended view binding com.anythink.nativead.api.ATNativePrepareExInfo.
package com.anythink.nativead.api;

public class ATNativePrepareExInfo extends ATNativePrepareInfo {
}
