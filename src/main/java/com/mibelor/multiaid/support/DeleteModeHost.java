package com.mibelor.multiaid.support;

/** Hosts the grid's delete mode. */
public class DeleteModeHost {
    public interface Callback {
        void onDeleteModeChanged(boolean visible);
    }
}
