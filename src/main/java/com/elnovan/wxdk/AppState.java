package com.elnovan.wxdk;

/** Shared UI state of the home grid and the app's foreground. -1 means no uid. */
public class AppState {
    public static int editingUid = -1;
    public static int movingUid = -1;
    public static int editMode;
    public static boolean touchingGrid;
    public static boolean pausePending;
    public static boolean isLastUseAnimating;
    public static boolean payCheckEnabled = true;
    public static boolean homeKeyPressed;
    public static boolean streamShowing;
}
