package com.android.app.data;

/**
 * Adds nothing; exists so callers can use com.android.app.storage.CacheFlagStore through this name.
 */
public class CacheFlagStore extends com.android.app.storage.CacheFlagStore {
}
