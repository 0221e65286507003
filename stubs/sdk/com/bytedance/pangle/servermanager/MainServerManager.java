// Stand-in for the Pangle SDK plugin host class com.bytedance.pangle.servermanager.MainServerManager (InitFactory only checks that it loads).
package com.bytedance.pangle.servermanager;

public class MainServerManager {
}
