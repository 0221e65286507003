package com.elnovan.wxdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.NativeListAvd;
import com.android.app.content.avds.NonStandardManager;
import com.elnovan.wxdk.AppState;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.ReportSender;
import com.elnovan.wxdk.ad.banner.AppGridView;
import com.elnovan.wxdk.ad.banner.NativeBannerParallelManager;
import com.elnovan.wxdk.ad.banner.ShareBannerManager;
import com.elnovan.wxdk.app.platforms.ASM;
import com.elnovan.wxdk.settings.AppInfo;
import com.elnovan.wxdk.settings.AppShortcutGridAdapter;
import com.elnovan.wxdk.settings.BaseShortcutAdapter;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The home tab: the banner, the non-standard ad slots and the grid of added apps (with the native list ads);
 * an app added on the add-app screen is recorded and shown here.
 */
public class MainFragment extends BaseShortcutAdapter.Host {
    private AppShortcutGridAdapter adapter;
    private AppGridView grid;
    private NativeBannerParallelManager bannerManager;
    private NonStandardManager nonStandardManager;
    private boolean luckyClicked;
    private final Set<Integer> clickedAds = new HashSet<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().endsWith(".action.switch.button")) {
                // Change position (behavior 1): the grid drags the tiles of the moving app's slot; the drop stores the order.
                if (intent.getIntExtra("behavior", 0) == 1) {
                    AppState.editingUid = AppState.movingUid;
                    grid.setList(InitialData.getInstance(context).getAppList(-1, AppState.movingUid));
                    grid.setAdapter(grid.getCurstomAdapter());
                }
                return;
            }
            String pkg = intent.getStringExtra("pkg");
            if (pkg != null && intent.getIntExtra("type", 0) != ReportSender.TYPE_BATCH_ADD) {
                ReportSender.getInstance().addLocalPkg(pkg, intent.getIntExtra("user", 0));
            }
            loadApps();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireActivity();
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        grid = root.findViewById(R.id.main_grid);
        adapter = new AppShortcutGridAdapter(context);
        adapter.needAddPlus = true;
        grid.setAdapter(adapter);
        IntentFilter filter = new IntentFilter(context.getPackageName() + ReportSender.ACTION_SUFFIX);
        filter.addAction(context.getPackageName() + ".action.refresh.app");
        filter.addAction(context.getPackageName() + ".action.switch.button");
        context.registerReceiver(receiver, filter);
        loadApps();
        loadAds(root);
        return root;
    }

    /** The banner carousel (a share page and the ad decision's banner), the grid's native list ads and the non-standard slots. */
    private void loadAds(View root) {
        Activity activity = requireActivity();
        ShareBannerManager banner = ShareBannerManager.getInstance();
        banner.restoreBannerIndex();
        banner.initBannerView(activity, (ViewGroup) root, false, false);
        bannerManager = new NativeBannerParallelManager(activity);
        bannerManager.setContainer(banner.bannerPager);
        bannerManager.getParallelNativeAd(activity, 1, 1);
        banner.loadNativeListAd(activity, this);
        banner.loadNativeList2Ad(activity, this);
        nonStandardManager = new NonStandardManager(activity, root.findViewById(R.id.gourd_recycler), root.findViewById(R.id.view_polling_layout));
        nonStandardManager.loadNonStandardAd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireActivity().unregisterReceiver(receiver);
        bannerManager.reset();
        nonStandardManager.destroy();
    }

    /** Shows every slot's apps of the record (ReportSender) in the grid; a change of position ends. */
    public void loadApps() {
        if (adapter != null) {
            AppState.editingUid = -1;
            if (grid.getAdapter() != adapter) {
                grid.setAdapter(adapter);
            }
            adapter.addList(InitialData.getInstance(requireActivity()).getAppList(-1, -1));
        }
    }

    /** Starts the given packages of space uid in the clone engine. */
    public void startApps(ArrayList<String> packages, int from, int uid) {
        for (String pkg : packages) {
            ASM.startApp(requireActivity(), new AppInfo(requireActivity(), pkg, pkg, null, null, null, "0", "5", pkg, uid), false);
        }
    }

    /** The cloud phone was chosen as the way to open an app. */
    public void onCloudSelected() {
        ((MainActivity) requireActivity()).getMainPresenter().createCloudPhone(true);
    }

    @Override
    public boolean isLuckyClicked() {
        return luckyClicked;
    }

    @Override
    public void setLuckyClicked(boolean clicked) {
        luckyClicked = clicked;
    }

    @Override
    public boolean isAdClicked(int index) {
        return clickedAds.contains(index);
    }

    @Override
    public void markAdClicked(int index) {
        clickedAds.add(index);
    }

    @Override
    public void addApps(ArrayList<String> packages, int from, int type) {
        for (String pkg : packages) {
            ReportSender.getInstance().addLocalPkg(pkg, 0);
        }
        loadApps();
    }

    /** Hands the loaded native list ad to the grid. */
    public class NativeListCallback implements AvdCallBack {
        private final NativeListAvd ad;

        public NativeListCallback(NativeListAvd ad) {
            this.ad = ad;
        }

        @Override
        public void onAdLoaded(View adView, Avds_TongjiData tongjiData) {
            if (adapter != null) {
                adapter.setNativeListAd(ad);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAdclick(Avds_TongjiData tongjiData) {
        }

        @Override
        public void onError(String error, int code) {
        }
    }

    /** Hands the loaded second native list ad to the grid. */
    public class NativeList2Callback extends NativeListCallback {
        public NativeList2Callback(NativeListAvd ad) {
            super(ad);
        }

        @Override
        public void onAdLoaded(View adView, Avds_TongjiData tongjiData) {
            if (adapter != null) {
                adapter.setNativeListAdCc(super.ad);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
