package com.example.bytedancebi;

/**
 * Names the screen for BI events. A screen overrides the name it knows; the others fall back to it.
 */
public interface DialogNameProvider {
    default String getPageName() {
        return getPageTitle();
    }

    default String getPageTitle() {
        return getDialogName();
    }

    default String getDialogName() {
        return getClass().getSimpleName();
    }

    /** The short form of getPageName that some screens implement. */
    default String n() {
        return getPageName();
    }
}
