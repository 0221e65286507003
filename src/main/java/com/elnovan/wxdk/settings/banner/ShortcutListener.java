package com.elnovan.wxdk.settings.banner;

/** Result of the rename and add-shortcut dialogs (1 done, 2 failed). */
public interface ShortcutListener {
    void onRenameResult(int result);

    void onShortcutResult(int result);
}
