package com.elnovan.wxdk.settings;

import android.view.View;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** Base of the grids of cloned apps, as seen by the long-press menu. */
public abstract class BaseShortcutAdapter extends BaseAdapter {
    /** The screen fragment that hosts the grid, when there is one. */
    protected Host mFragment;

    public abstract void uninstallApp(AppInfo info);

    public abstract void addList(List<AppInfo> list);

    public abstract void notifyData();

    public DataChangeListener getDataChangeListener() {
        return null;
    }

    /** What the grid needs from its hosting fragment. */
    public abstract static class Host extends Fragment {
        public View clickedView;

        public abstract boolean isLuckyClicked();

        public abstract void setLuckyClicked(boolean clicked);

        public abstract boolean isAdClicked(int index);

        public abstract void markAdClicked(int index);

        public abstract void addApps(ArrayList<String> packages, int from, int type);
    }
}
