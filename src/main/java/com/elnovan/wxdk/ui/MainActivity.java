/*
 * Runs the app's main screen. onCreate lays out the screen, plays a circular reveal from the
 * launch touch point, handles first-start or storage-migration steps, adds the main and
 * user-center fragments, and posts delayed work to a Handler keyed by message number. In that
 * handler, message 1 binds the background service, may start the download component and builds a
 * cached app-list XML file on a worker thread. Message 3 is the two-second retry of 1 while the
 * marker file exists, 2 initialises PgManager, 4 deletes the marker, 6 runs one-time speed-mode
 * setup, 7 finishes and 8 loads an ad jar. onPause and onResume forward to a reflectively loaded
 * statistics object when a preference switch is on, and onDestroy reads bit flags from
 * "update_info" to decide which processes to kill.
 */
package com.elnovan.wxdk.ui;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.multiaid.ISmtService;
import com.mibelor.multiaid.AlipayChecker;
import com.mibelor.multiaid.support.AppInitializer;
import com.mibelor.multiaid.support.AlipayLoadCallback;
import com.mibelor.multiaid.support.PermissionHelper;
import com.galtenor.kxqp.util.BasePermissionUtil;
import com.galtenor.kxqp.util.ReflectUtil;
import com.mibelor.multiaid.support.MarkerFile;
import com.mibelor.multiaid.support.StatisticsSdk;
import com.mibelor.multiaid.support.SystemUiUtil;
import com.mibelor.multiaid.support.FullScreenPrompt;
import com.mibelor.multiaid.support.UserCenterFragment;
import com.mibelor.multiaid.support.HomeFragment;
import com.mibelor.multiaid.support.AppListUtil;
import com.mibelor.multiaid.support.PrefUtil;
import com.mibelor.multiaid.support.PgManager;
import com.mibelor.multiaid.support.GlobalState;
import com.mibelor.multiaid.support.WindowFocusListener;
import com.mibelor.multiaid.support.ExtractInfoProvider;
import com.mibelor.multiaid.support.GuideActivity;
import com.android.app.util.resource.ResourceUtil;
import com.android.app.cloud.ui.CloudPhoneActivity;
import com.mibelor.multiaid.support.BaseActivity;
import com.mibelor.multiaid.support.DeleteModeHost;
import com.mibelor.multiaid.ConfigManager;
import com.mibelor.multiaid.MultiManager;
import com.galtenor.kxqp.SmtServService;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.reward.RewardAdHandleUtil;
import com.android.app.content.avds.splash.SplashManager;
import com.elnovan.wxdk.settings.SplashActivity;
import com.galtenor.kxqp.ServiceStarter;
import com.galtenor.kxqp.sdk.JrttNewSdkLoader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements
		HomeFragment.Callback, ExtractInfoProvider ,DeleteModeHost.Callback, com.example.bytedancebi.DialogNameProvider{
	private static final String TAG = "MainActivity";
	/**
	 * Set to this activity in onCreate before any message is posted; handler cases, worker threads
	 * and reflection calls all read it for the package name, preferences and class loader.
	 */
	private Context context;
	/**
	 * Public and created lazily by getHomeFragment; showHelpHint tolerates it being null.
	 */
	public HomeFragment homeFragment;
	public UserCenterFragment userCenterFragment;
	private MainFragment mainFragment;
	private MainPresenter mainPresenter;
	/**
	 * The "extractInfo" preferences, opened in onCreate and returned by getExtractInfo, so callers
	 * get null before onCreate has run.
	 */
	private SharedPreferences extractPrefs;
	/**
	 * Created once in bindSmtService and reused for later binds; unbindSmtService clears it so the
	 * next bind builds a new one.
	 */
	private ServiceConnection serviceConnection = null;
	/**
	 * Non-null only between onServiceConnected and a disconnect or unbind; unbindSmtService
	 * requires it to be set before it unbinds.
	 */
	private ISmtService aidlService = null;
	private boolean pendingFlag = false;
	private int layoutId;
	/**
	 * statistics and the two Method fields are reloaded on every onPause and onResume while the
	 * statistics switch is on; a failed lookup leaves the previous values in place.
	 */
	Object statistics = null;
	boolean umengEnabled;
	Method pauseMethod;
	Method resumeMethod;
	/**
	 * Notified on every window focus change; only one listener is kept, so a later
	 * setWindowListener replaces the earlier one.
	 */
	WindowFocusListener windowListener = null;

	public static GlobalState globalState = new GlobalState();
	/**
	 * Static and shared: true only while onCreate handles the very first launch recorded in
	 * "extractInfo", and also decides the arg1 of message 1.
	 */
	public static boolean firstStart = false;
	/**
	 * Mirrors the delete mode reported through onDeleteModeChanged; while true, Back is consumed
	 * by onKeyDown and turned into a broadcast.
	 */
	public static boolean deleteEnabled = false;

	/**
	 * Keeps onResume from queueing message 6 again while one check is still running; case 6 clears
	 * it on every path, including inside its worker thread.
	 */
	private boolean checkingSpeedMode = false;

	/**
	 * Built with the no-argument constructor on the thread that creates the activity, which is the
	 * main thread, so every case below runs on the UI thread unless it starts its own thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg1 is 1 on later launches and 0 on the first launch, as set in onCreate.
				int download = msg.arg1;
				File file = new File("/data/data/" + context.getPackageName() + "/" + MarkerFile.getInstance().getName());
				// While the marker file exists, the work is handed to message 3 two seconds later;
				// removing any queued 3 first keeps at most one pending.
				if(file.exists()) {
					handler.removeMessages(3);
					Message message = handler.obtainMessage(3);
					message.arg1 = download;
					handler.sendMessageDelayed(message, 2000);
				} else {
					bindSmtService();
					file.delete();
					if(download == 1) {
						// 启动下载游戏的服务
						try {
							Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
							intent.setPackage(context.getPackageName());
							intent.setComponent(new ComponentName(context
									.getPackageName(),
									"com.mibelor.multiaid.ohm23jl85otaf"));
							startService(intent);
						} catch (Exception e) {
						}
					}
				}
				// On a first launch (arg1 0) the download component is started whether or not the
				// marker file existed.
				if(download == 0) {
					// 启动下载游戏的服务
					try {
						Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
						intent.setPackage(context.getPackageName());
						intent.setComponent(new ComponentName(context
								.getPackageName(),
								"com.mibelor.multiaid.ohm23jl85otaf"));
						startService(intent);
					} catch (Exception e) {
					}
				}


				// Runs on every message 1, but refreshCacheList returns at once when the list file
				// already exists or a build is in progress.
				refreshCacheList();
				break;
			case 2:
				try {
					// to init
					int ret = 0;
					// A negative result is only logged; onCreate posts message 2 after 2.5 s when
					// AlipayChecker was not ready for an immediate init.
					ret = PgManager.getInstance().init(0, 1);
					if (ret < 0) {
						Log.d(TAG, "pg init ret = " + ret);
					}
				} catch (Exception e) {
				}
				break;
			case 3:
				// The marker is deleted without checking it first, so this retry never waits a
				// second time.
				File file_service = new File("/data/data/" + context.getPackageName() + "/" + MarkerFile.getInstance().getName());
				file_service.delete();

				bindSmtService();
				int download_service = msg.arg1;
				if(download_service == 1) {
					// 启动下载游戏的服务
					try {
						Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
						intent.setPackage(context.getPackageName());
						intent.setComponent(new ComponentName(context
								.getPackageName(),
								"com.mibelor.multiaid.ohm23jl85otaf"));
						startService(intent);
					} catch (Exception e) {
					}
				}
				break;
			case 4:
				try {
					// Posted by onNewIntent one second after a new intent arrives.
					File file_clear = new File("/data/data/" + context.getPackageName() + "/" + MarkerFile.getInstance().getName());
					file_clear.delete();
				} catch (Exception e) {
				}
				break;
			case 6:
				try {		
					// Setup runs on a new thread so that initialize does not block the UI thread;
					// when already ready, only the guard flag is reset.
					if(false == AlipayChecker.isReady())
					{
						new Thread(){

							@Override
							public void run() {
								try {
									
									AlipayChecker.getInstance().initialize(context);
									int version = Build.VERSION.SDK_INT;
									// From Honeycomb on, MODE_MULTI_PROCESS is used so values
									// written by the app's other processes are reread; older
									// versions fall back to MODE_PRIVATE. The same choice is made
									// for the other preference files here.
									SharedPreferences sp = context.getSharedPreferences("settings", version < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
									// "speed_mode_auto_set" makes this a one-time step: the first
									// successful pass enables speed mode and records
									// "speed_mode_on", and later passes skip it.
									boolean speedModeInited = sp.getBoolean("speed_mode_auto_set", false);
									if(!speedModeInited) {
										PgManager.getInstance().enableSpeedMode(0);
										sp.edit().putBoolean("speed_mode_on", true).commit();
										sp.edit().putBoolean("speed_mode_auto_set", true).commit();
									}

								} catch (Exception e) {
								}

								// Cleared after the try block even when initialize throws, so a
								// later onResume can queue message 6 again.
								checkingSpeedMode = false;
							}
							
						}.start();
					}
					else
					{
						checkingSpeedMode = false;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					checkingSpeedMode = false;
				}
				break;


			case 7:
				// Posted 100 ms after onBackPressed on API 24, once the task has been moved to the
				// back.
				finish();
				break;
			case 8:
				// Runs off the UI thread; gdtLoaded is static, so once a load succeeds no later
				// instance in the same process loads the jar again.
				new Thread(new Runnable() {
					@Override
					public void run() {

						if(gdtLoaded) {
							return;
						}

						// ReflectUtil.classLoader is filled in lazily with the application class
						// loader before any reflective lookup.
						if (null == ReflectUtil.classLoader) {
							ReflectUtil.classLoader = getApplicationContext().getClassLoader();
						}
						// If the factory class can already be loaded, the jar is taken as present
						// and nothing more is done.
						Class cls = ReflectUtil.loadClass("com.galtenor.kxqp.ads.guangdiantongnew.GdtnewFactory");
						if (cls != null) {
							return;
						}
						int version = Build.VERSION.SDK_INT;
						SharedPreferences sp = getSharedPreferences("adSwitcher", version < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
						int total = sp.getInt("b_total", 0);
						if (total > 1) {
							for (int i = 1; i <= total; i++) {
								String keyBase = InitFactory.getPref("bl", i);
								int bannerConnection = sp.getInt(keyBase + "con", -1);
								int listConnection = sp.getInt(keyBase + "con2", -1);
								int landLordConnection = sp.getInt(keyBase + "con3", -1);
								if (bannerConnection == 17 || listConnection == 17 || landLordConnection == 17) {
									break;
								}
							}
						}
						String keyBase = InitFactory.getPref("sl", 1);
						sp.getInt(keyBase + "con", -1);
						sp.getInt(keyBase + "con2", -1);
						sp.getInt(keyBase + "con3", -1);
						keyBase = InitFactory.getPref("sl", 2);
						sp.getInt(keyBase + "con", -1);
						keyBase = InitFactory.getPref("sl", 3);
						sp.getInt(keyBase + "con", -1);
						// gdtLoaded is set only after loadDynamicJar returns, so an exception
						// thrown inside it leaves the flag false for a later message 8.
						InitialData.getInstance(context).loadDynamicJar("gdtnew", "com.galtenor.kxqp.ads.guangdiantongnew.GdtnewFactory");
						gdtLoaded = true;
						Log.v(TAG, "load GDT jar success");
					}
				}).start();
				break;
					
			default:
				break;
			}
		}
	};

	private static boolean gdtLoaded = false;
	
	
	/**
	 * Implemented by code that wants to see every touch event before the view hierarchy handles
	 * it.
	 */
	public interface TouchListener {
		public void handleTouch(MotionEvent ev);
	}
	
	/**
	 * Private and only ever appended to, so each registered listener stays for the life of this
	 * activity.
	 */
	private ArrayList<TouchListener> touchListeners
		= new ArrayList<TouchListener>();

	/**
	 * Sizes the placeholder view "view_status_bar" to the status bar height so that content starts
	 * below the bar; the view is found by resource name, so this must run after setContentView.
	 */
	private void  initStatusBar()
	{
		int identifier = getResources().getIdentifier("view_status_bar", "id", getPackageName());
		View view = findViewById(identifier);
		// 获取状态栏高度
		int statusBarHeight = ResourceUtil.getStatusBarHeight(this);
		Log.d(TAG, "statusBarHeight = " + statusBarHeight);
		ViewGroup.LayoutParams params = view.getLayoutParams();

		//状态栏高度赋值给View
		params.height = statusBarHeight;
		view.setLayoutParams(params);
	}

	/**
	 * Probes for PayTask without initialising it (the false argument); only when it cannot be
	 * found does it load the two jars on a worker thread. It is called on every focus change, so
	 * after a load the probe short-circuits.
	 */
	private void loadDynamicJars()
	{
		boolean isLoaded = true;
		try {
			Class alipay = Class.forName("com.alipay.sdk.app.PayTask", false, context.getApplicationContext().getClassLoader());
			if(alipay == null) {
				isLoaded = false;
			}
		} catch(ClassNotFoundException e) {
			isLoaded = false;
		}
		Log.d(TAG, "isLoaded:" + isLoaded);
		if(!isLoaded) {
			if (null == ReflectUtil.classLoader) {
				ReflectUtil.classLoader = getApplicationContext().getClassLoader();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					InitialData.getInstance(context).loadDynamicJar("alipay", "com.alipay.sdk.app.PayTask", new AlipayLoadCallback());
					InitialData.getInstance(context).loadDynamicJar("plugin", "com.galtenor.packageplugin.PackagePluginCallbackImpl");
				}
			}).start();
		}
	}

	/**
	 * Debounces the ad-jar load: any pending message 8 is dropped before a new one is posted, so
	 * several resumes within a second lead to one load.
	 */
	private void scheduleGdtLoad() {
        handler.removeMessages(8);
        handler.sendEmptyMessageDelayed(8, 1000);
    }

    /**
     * Loads the statistics jar through InitialData's loadDynamicJar by reflection, then builds the
     * implementation through its static getInstance(Context). It returns null when the class
     * cannot be loaded, and is called on every onPause and onResume.
     */
    private StatisticsSdk getUmengStatistics()
	{	
		if (!TextUtils.isEmpty("umengtj")) {
            Class cls = ReflectUtil.loadClass("com.galtenor.kxqp.ui.InitialData");
            if (cls != null) {
                Object obj = ReflectUtil.invokeStatic(Context.class, context, "getInstance", cls);
                if (obj != null) {
                    Class[] types = { String.class, String.class };
                    Object[] params = { "umengtj",  "com.galtenor.kxqp.umeng.umtj.UmengStatisticsImpl" };
                    ReflectUtil.invoke(types, params, "loadDynamicJar", obj);
                }
            }
        }

        Class cls_impl = ReflectUtil.loadClass("com.galtenor.kxqp.umeng.umtj.UmengStatisticsImpl");
        if(null == cls_impl) {
            return null;
        }

        StatisticsSdk impl = (StatisticsSdk)ReflectUtil.invokeStatic(Context.class, context, "getInstance", cls_impl);

        if (impl != null) {
            Log.v(TAG, "umengtj version:" + impl.version);
        }
        return impl;
	}

	/**
	 * Sets "guide_viewed" in the "hello" preferences on first call; commit writes synchronously,
	 * and later calls only read.
	 */
	private void markGuideViewed() {
		int version = Build.VERSION.SDK_INT;
		SharedPreferences sp = getSharedPreferences("hello", version < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		boolean viewed = sp.getBoolean("guide_viewed", false);
		if(!viewed) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("guide_viewed", true);
			editor.commit();
		}
	}

    /**
     * Does nothing when "bg_running" is false (it defaults to true). It binds through the
     * application context so the binding is not tied to this activity; if bindService throws, the
     * service is started instead.
     */
    private void bindSmtService() {
		SharedPreferences sharedPreferences = getSharedPreferences("gameCenter_setting",
				Context.MODE_MULTI_PROCESS);
    	boolean bg_running = sharedPreferences.getBoolean("bg_running", true);
		if(!bg_running) {
			return;
		}


    	if(serviceConnection == null) {
        	serviceConnection = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName arg0) {
					aidlService = null;
				}

				@Override
				public void onServiceConnected(ComponentName arg0, IBinder arg1) {
					aidlService = ISmtService.Stub.asInterface(arg1);

				}
			};
		}
	    try {
	    	Intent serviceIntent = new Intent("com.galtenor.kxqp.action.SmtServService");
	    	serviceIntent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
	    	getApplicationContext().bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
	    } catch (Exception e) {
	    	// start service
	    	try {
		    	Intent serviceIntent = new Intent("com.galtenor.kxqp.action.SmtServService");
		    	serviceIntent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
		        startService(serviceIntent);
	    	} catch(Exception se) {
	    		
	    	}
	    }
    }


    /**
     * Unbinds only once a connection has been made; clearing both fields lets a later
     * bindSmtService create a fresh connection.
     */
    private void unbindSmtService()
    {
    	if(null != serviceConnection && null != aidlService)
    	{
    		getApplicationContext().unbindService(serviceConnection);
    		serviceConnection = null;
    		aidlService = null;
    	}
    }

	/**
	 * Static, so it is shared by every instance; true while a build is running, and cleared by the
	 * worker thread when it ends.
	 */
	public static boolean cacheListBuilding = false;

	/**
	 * Builds cache_list.config once: synchronized plus the static flag let only one build run at a
	 * time. The XML is written to a ".tmp" file and then renamed, so readers never see a
	 * half-written list.
	 */
	private synchronized void refreshCacheList() {
		if(cacheListBuilding) {
			return;
		}

		cacheListBuilding = true;

	    ConfigManager condMgr = ConfigManager.getInstance();
        condMgr.init(context);
		final String path = condMgr.getSdResDir()
				+ "game_res/3rd/config/cache_list.config";

		final File f = new File(path);
		// An existing list is never rebuilt here; a new build happens only after the file has been
		// removed.
		if (f.exists()) {
			cacheListBuilding = false;
			return;
		}

		new Thread() {
			public void run() {

				int version = Build.VERSION.SDK_INT;
				SharedPreferences sp = getSharedPreferences(
						"appsConfig", version < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
								: Context.MODE_MULTI_PROCESS);
				String app_list = sp
						.getString("app_list", null);

				final Map<String, Boolean> appConfigs = new HashMap<String, Boolean>();
				if (null != app_list) {
					// "app_list" is semicolon-separated and empty entries are skipped; for example
					// "a.b;;c.d" yields the two keys a.b and c.d.
					String[] packageNames = app_list.split(";");
					if (packageNames != null) {
						for (int i = 0; i < packageNames.length; ++i) {
							if (packageNames[i].length() > 0) {
								appConfigs.put(packageNames[i], true);
							}
						}
					}
				}

				f.getParentFile().mkdirs();

				PackageManager pm = getPackageManager();
				List<ApplicationInfo> infosAll = null;
				try {
					infosAll = AppListUtil.getInstalledApps(context);
				} catch (Exception e) {
				}
				// size is 0 when the app query throws or returns null, so the loop is skipped and
				// nothing is written.
				int size = (infosAll == null ? 0 : infosAll.size());

				StringBuilder sb = new StringBuilder();
				sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");
				boolean hasAppList = false;
				for (int i = 0; i < size; ++i) {
					try {
						ApplicationInfo info = null;
						if (null != infosAll && infosAll.size() > 0) {
							info = infosAll.get(i);
						}

						// With no configured list, non-system apps that have a launch intent are
						// taken. With a list, only listed packages that have a launch intent are
						// taken, system flag ignored; for example, list {c.d} keeps c.d even if it
						// is a system app.
						if ((appConfigs.size() <= 0 || appConfigs
								.containsKey(info.packageName))
								&& ((appConfigs.size() != 0 || 0 == (info.flags & ApplicationInfo.FLAG_SYSTEM)))
								&& pm.getLaunchIntentForPackage(info.packageName) != null) {
							PackageInfo pinfo = pm.getPackageInfo(
									info.packageName, 0);
							final String gib = pinfo.packageName;
							final String gvname = pinfo.versionName;
							final int gver = pinfo.versionCode;
							String gname = info.loadLabel(pm).toString();
							Drawable icon = pinfo.applicationInfo.loadIcon(pm);

							final String savePath = getResDir()
									+ "game_res/3rd/icon/" + gib + ".png";

							// Any exception for one app, such as an icon that is not a
							// BitmapDrawable, is caught below and skips only that app.
							BitmapDrawable bd = (BitmapDrawable) icon;
							if (bd == null || gname == null) {
								continue;
							}

							// The icon is saved before the entry is appended, so each listed ppath
							// points to a file that was attempted.
							AlipayChecker.saveBitmap(bd.getBitmap(), savePath);

							sb.append("<glist glib=\"" + gib + "\" ");
							sb.append("gver=\"" + gver + "\" ");
							// Quotes in the version name are escaped so the attribute value cannot
							// end early.
							sb.append("gvname=\"" + String.valueOf(gvname).replace("\"", "&quot;") + "\" ");
							// Escapes ampersands only when the label has no "&amp;" yet, so a
							// label already escaped once is not escaped twice.
							if(!gname.contains("&amp;")) {
								gname = gname.replaceAll("&", "&amp;");
							}
							gname = gname.replace("\"", "&quot;");
							sb.append("gname=\"" + gname + "\" ");
							sb.append("ppath=\"" + savePath + "\" ");
							sb.append("flag=\"" + info.flags + "\" ");
							sb.append("/>");
							hasAppList = true;
						}
					} catch (Exception e) {
					}
				}
				sb.append("</listpack>");

				// Nothing is written when no app matched, so the list file stays absent and the
				// next message 1 tries again.
				if (hasAppList) {
					File targetFile = new File(path + ".tmp");
					try {
						if (!targetFile.exists()) {
							targetFile.getParentFile().mkdirs();
						} else {
							targetFile.delete();
						}

						targetFile.createNewFile();

						OutputStreamWriter writer = new OutputStreamWriter(
								new FileOutputStream(targetFile), "UTF-8");
						BufferedWriter bufferedWriter = new BufferedWriter(
								writer);

						String appPlayConfig = sb.toString();
						int length = appPlayConfig.length();
						// Writes in 4096-character blocks; for example, 10000 characters go out as
						// 4096, 4096 and then the 1808-character remainder.
						int maxBlockSize = 4096;
						int offset = 0;
						while (length > 0) {
							if (length > maxBlockSize) {
								int end = offset + maxBlockSize;
								String block = appPlayConfig
										.substring(offset, end);
								bufferedWriter.write(block);
								offset = end;
								length -= maxBlockSize;
							} else {
								String block = appPlayConfig.substring(offset);
								bufferedWriter.write(block);
								offset += block.length();
								length = 0;
							}
						}
						bufferedWriter.close();

						// renameTo moves the complete temp file onto the final name only after the
						// writer is closed.
						new File(path + ".tmp")
								.renameTo(new File(path));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Reset after every attempt, success or failure, so a later call can build again.
				cacheListBuilding = false;
			}
		}.start();
	}
	

    @Override //HomeFragment.Callback
	public void showHelpHint() {
        // Falls back to a built-in hint when the "hint_help" string resource is empty or missing,
        // then opens the help center by clicking its button when it exists.
        String hint = ResourceUtil.getString(context, "hint_help");
        if (TextUtils.isEmpty(hint)) {
            hint = "如需帮助请点击右上角“帮助中心”";
        }
        Toast.makeText(context, hint, Toast.LENGTH_LONG).show();
		if (this.homeFragment != null
				&& this.homeFragment.helpButton != null) {
			this.homeFragment.helpButton.performClick();
		}
	}

	public void setWindowListener(WindowFocusListener listener)
	{
		windowListener = listener;
	}
	
	
	public void addTouchListener(TouchListener listener) {
		touchListeners.add(listener);
	}
	
	@Override
	public void onDeleteModeChanged(boolean visible) {
		// Stored in a static field, so onKeyDown in any instance sees the latest delete mode.
		deleteEnabled = visible;
		
	}
    
    public Fragment getHomeFragment() {
    	// Marks the guide as viewed on every call, before the fragment is created lazily.
    	markGuideViewed();
    	if (this.homeFragment == null) {
    		this.homeFragment = new HomeFragment();
            
        }
        return (Fragment)this.homeFragment;
    }

    public MainFragment getMainFragment() {
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        return mainFragment;
    }

    public MainPresenter getMainPresenter() {
        if (mainPresenter == null) {
            // Created lazily with this activity and reused afterwards.
            mainPresenter = new MainPresenter(this);
        }
        return mainPresenter;
    }

    public void enterCloudPhone() {
        CloudPhoneActivity.startCloudPhone(this);
    }

    public Fragment getUserCenterFragment() {
        if (userCenterFragment == null) {
        	userCenterFragment = new UserCenterFragment();
        }
        return userCenterFragment;
    }
    
    @Override
    public SharedPreferences getExtractInfo() {
    	return extractPrefs;
    }
    
    /**
     * Each listener sees the event before normal dispatch; their handling does not change whether
     * the event is consumed.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	Iterator<TouchListener> iter = touchListeners.iterator();
    	while (iter.hasNext()) {
    		TouchListener l = iter.next();
    		l.handleTouch(ev);
    	}
    	return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Uses a hidden directory on external storage named by ConfigManager when it is mounted,
     * otherwise the app's data directory; the result always ends with "/".
     */
    String getResDir() {
		String pkgName = getPackageName();
        
		//若设备存在SD卡
        String sdPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	sdPath = Environment.getExternalStorageDirectory().toString() + "/." + ConfigManager.getInstance().getResDirName() + "/";
        } else {
        	sdPath = "/data/data/" + pkgName + "/";
        }
        return sdPath;
	}
	
	public void onBackPressed() {
        // The user-center fragment gets the first chance to handle Back.
        if (userCenterFragment != null && userCenterFragment.handleBackPressed()) {
            return;
        }
		if (!isFinishing()) {
			try {
				// On API 24 the task is moved to the back first and the activity is finished 100
				// ms later through message 7; any exception from the back handling is swallowed.
				if(Build.VERSION.SDK_INT == 24) {
					moveTaskToBack(true);
					handler.removeMessages(7);
					handler.sendEmptyMessageDelayed(7, 100);
				}
				super.onBackPressed();
			} catch(Exception e) {

			}

		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Passing null instead of the saved state means no fragments are restored by the
		// framework, so the two fragments added below are not duplicated after recreation.
		super.onCreate(null);
		applyWindowStyle(false);
		context = this;
		SystemUiUtil.setupStatusBar(this);
		SystemUiUtil.setupNavigationBar(this);

		Intent intent = getIntent();
		// Launch touch coordinates; both 0 means no reveal animation.
		final int x = (int) intent.getFloatExtra("clickX", 0);
		final int y = (int) intent.getFloatExtra("clickY", 0);

		layoutId = getResources().getIdentifier("ly_mainactivity", "layout",
				getPackageName());
		setContentView(layoutId);
		initStatusBar();

		if ((x != 0 || y != 0) && Build.VERSION.SDK_INT >= 21) {
			final View view = findViewById(getResources().getIdentifier("mainactivity", "id",
					getPackageName()));
			int width = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			int height = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();
			// The end radius is the screen diagonal, so the circle covers the view from any start
			// point; for example 1080x1920 gives sqrt(1166400+3686400), about 2202.
			final int radius = (int) (Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2)));
			Log.d(TAG, "x = " + x + ", y = " + y + ", startRadius = 0, endRadius = " + radius);
			// Posted so that the reveal starts once the view is attached and laid out.
			view.post(new Runnable() {
				@Override
				public void run() {
					Animator anim = ViewAnimationUtils.createCircularReveal(view, x, y, 0, radius);
					anim.setInterpolator(new AccelerateInterpolator());
					anim.setDuration(400);
					anim.start();
				}
			});

		}

		AppInitializer.getInstance().init(context);

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		SharedPreferences sharedPreferences = getSharedPreferences("appInfos",
				currentapiVersion < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

		try {
			// When the check passes, PgManager is initialised now if AlipayChecker is ready;
			// otherwise message 2 retries in 2.5 s.
			if (AlipayChecker.checkState(context, 0)) {
				if (AlipayChecker.isReady()) {
					int ret = 0;
					ret = PgManager.getInstance().init(0, 1);
					if (ret < 0) {
						Log.d(TAG, "ret = " + ret);
					}
				} else {
					Message msg = handler.obtainMessage(2);
					handler.sendMessageDelayed(msg, 2500);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	    extractPrefs = getSharedPreferences(
	    		"extractInfo", currentapiVersion < Build.VERSION_CODES.HONEYCOMB ? 
	    				Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
	    
	    // Defaults to true, and the flags below are cleared on that first run, so every later
	    // launch takes the migration branch instead.
	    firstStart = extractPrefs.getBoolean("gameCenterFirstStart", true);
		if (firstStart) {
			// The guide opens only when the launching intent carries "from" equal to "hello".
			if(TextUtils.equals("hello", getIntent().getStringExtra("from"))) {
				Intent intent1 = new Intent(context, GuideActivity.class);
				startActivity(intent1);
			}
			
			if(SystemUiUtil.isFullScreenDevice(context))
			{
				FullScreenPrompt.init(context);
			}
			
		    extractPrefs.edit().putBoolean("gameCenterFirstStart", false).commit();
		    extractPrefs.edit().putLong("firstStartTime", System.currentTimeMillis()).commit();
		    // Clearing both migration flags on the first launch means new installs never migrate
		    // old directories.
		    extractPrefs.edit().putBoolean("gameCenterMoveOldDir", false).commit();
		    extractPrefs.edit().putBoolean("gameCenterCfg", false).commit();
		} else {

			AlipayChecker checker = AlipayChecker.getInstance();
			checker.prepare(this);

		    // Both default to true, so installs that predate these keys migrate once.
		    boolean moveOldDir = extractPrefs.getBoolean("gameCenterMoveOldDir", true);
		    boolean moveCfg = extractPrefs.getBoolean("gameCenterCfg", true);

		    ConfigManager configMgr = ConfigManager.getInstance();
		    configMgr.init(this);
		    if(checker.isStorageReady(context)) {
				if (moveOldDir) {
				    String resDir = configMgr.getResDirName();
				    String oldResDir = Environment.getExternalStorageDirectory().toString() + "/.dygameres";
				    // Copies the old resource directory only when the current name is
				    // "dygameres.apps" and the old directory exists, then rewrites old absolute
				    // paths in app_list and upgrade_list to the new resource path.
				    if(resDir.equals("dygameres.apps") && !oldResDir.endsWith(resDir) && new File(oldResDir).exists()) {
			 	        checker.copyResDir(oldResDir, configMgr.getResPath(), false);

						String list = configMgr.readFile(configMgr.getResPath() + "game_res/3rd/config/app_list.config");
					    if(list != null && list.contains(oldResDir + "/")) {
					    	String modifiedList = list.replaceAll(oldResDir + "/", configMgr.getResPath());
					    	configMgr.writeFile(configMgr.getResPath() + "game_res/3rd/config/app_list.config", modifiedList);
					    }
						String upgrade = configMgr.readFile(configMgr.getResPath() + "game_res/3rd/config/upgrade_list.config");
						if(upgrade != null && upgrade.contains(oldResDir + "/")) {
							String modifiedUpgrade = upgrade.replaceAll(oldResDir + "/", configMgr.getResPath());
							configMgr.writeFile(configMgr.getResPath() + "game_res/3rd/config/upgrade_list.config", modifiedUpgrade);
						}
					}
				    // Cleared whether or not a copy was needed; when storage is not ready, neither
				    // flag is touched and the migration is tried on the next launch.
				    extractPrefs.edit().putBoolean("gameCenterMoveOldDir", false).commit();
				}

				if (moveCfg) {
					String resDir = configMgr.getSdResDir();//当前sd目录
					String oldResDir = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps";

					// Copies the old config only when the current directory differs from it, the
					// old app_list exists and the current one does not.
					if(!resDir.startsWith(oldResDir) && new File(oldResDir + "/game_res/3rd/config/app_list.config").exists() &&
					        !new File(resDir + "game_res/3rd/config/app_list.config").exists()) {
					    checker.copyResDir(oldResDir, resDir, true);
					}

                    extractPrefs.edit().putBoolean("gameCenterCfg", false).commit();
				}
		    }
			
		}
		// Both fragments go into the same container, tagged "main" and "usercenter"; the user
		// center is added second.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment f = null;
        f = getUserCenterFragment();
        int resId = context.getResources().getIdentifier("main_content", "id", context.getPackageName());
		ft.add(resId, getMainFragment(), "main");
		ft.add(resId, f, "usercenter");
		ft.commit();

		markGuideViewed();

        Message msg = handler.obtainMessage(1);
		// 1 on later launches and 0 on the first, which decides when case 1 starts the download
		// component.
		msg.arg1 = !firstStart ? 1 : 0;
		handler.sendMessageDelayed(msg, 1000);
        afterCreate();
		showLaunchAd();
		Log.v(TAG, "mFirstStart:" + firstStart);
		// Returning false removes this idle handler after one run, so the backup-app check is
		// started once, when the main queue first goes idle.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				//check back up app
				Intent intent2 = new Intent(context, SmtServService.class);
				intent2.setAction(context.getPackageName() + ".action.check_back_up_app");
				ServiceStarter.start(context, intent2);
				return false;
			}
		});
	}

	/** The launch screen left the splash or reward ad it loaded (splash in progress) to show over this screen. */
	private void showLaunchAd() {
		// Acts only while SplashManager reports a splash in progress; a valid reward ad is
		// preferred over the splash screen.
		if (!SplashManager.getInstance().getSplashInProgress()) {
			return;
		}
		if (RewardAdHandleUtil.INSTANCE.isRewardAdValid()) {
			RewardAdHandleUtil.INSTANCE.showRewardAd(this);
		} else {
			SplashActivity.startSplash(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All pending messages are dropped first, so no delayed work runs against the destroyed
		// activity.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		boolean landing = false;
		boolean killSmart = false;
		int update;
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		SharedPreferences sp = getSharedPreferences("platform", 
				currentapiVersion < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		// "update_info" holds bit flags as a decimal string: bit 2 kills the service process,
		// while bits 1 and 3 make this process kill itself.
		update = Integer.parseInt(sp.getString("update_info", "0"));
		// Example: "14" has bits 1, 2 and 3 set. Bit 2 is cleared first (14 becomes 10) and the
		// service pid is killed, then bits 1 and 3 are cleared below, "0" is saved and this
		// process is killed.
		if ((update & (1<<2)) != 0) {
			update &= ~(1<<2);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("update_info", String.valueOf(update));
			editor.commit();

			int pid = AlipayChecker.getInstance().getServicePid();
			if (pid > 0) {
				android.os.Process.killProcess(pid);
			}
		}
		// Unbinds before any self-kill below.
		unbindSmtService();
		if ((update & (1<<1)) != 0) {
			killSmart = true;
		}
		if ((update & (1<<3)) != 0) {
			landing = true;
		}
        boolean jrttNewAd = JrttNewSdkLoader.getInstance().isJrttNewAdCanUse();
		Log.d(TAG, "killProcess: " + killSmart + ", " + landing + ", "
                + jrttNewAd);
		// The process is also killed when the new ad SDK reports it cannot be used, even with no
		// flag set.
		if(killSmart || landing || !jrttNewAd) {
			if (killSmart) {
				update &= ~(1 << 1);
			}
			if (landing) {
				update &= ~(1 << 3);
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("update_info", String.valueOf(update));
			editor.commit();

			android.os.Process.killProcess(android.os.Process.myPid());   //获取PID 
		}
	}
	
	/**
	 * In delete mode, Back broadcasts the package's ".action.dele" action and is consumed instead
	 * of closing the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if(KeyEvent.KEYCODE_BACK == keyCode) {
	        if(deleteEnabled) {
	        	sendBroadcast(new Intent(this.getPackageName() + ".action.dele"));
	        	return true;
	        }
        }
        return super.onKeyDown(keyCode, event); 
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces any pending message 4 so that only one marker deletion runs, one second after
		// the latest new intent.
		handler.removeMessages(4);
		Message msg = handler.obtainMessage(4);
		msg.arg1 = 1;
		handler.sendMessageDelayed(msg, 1000);
	}

	@Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        // Statistics are forwarded only when "umengtj_switch" is 1; the implementation and its
        // onBaseActivityPause method are looked up again on every pause.
        int sdkVer = Build.VERSION.SDK_INT;
        SharedPreferences umengInfo = getSharedPreferences("umengInfo",
                (sdkVer < Build.VERSION_CODES.HONEYCOMB)?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
        int enabled = umengInfo.getInt("umengtj_switch", 0);
        Log.d(TAG, "umengtj_switch:_" + enabled);
        umengEnabled = (enabled==1);
        if(umengEnabled) {
            try{
				statistics = getUmengStatistics();
				Class impl = Class.forName("com.galtenor.kxqp.umeng.umtj.UmengStatisticsImpl", false, context.getApplicationContext().getClassLoader());
				if(null != impl)
				{
	                pauseMethod = impl.getDeclaredMethod("onBaseActivityPause", Context.class);
	                Log.d(TAG, "onBaseActivityPause:_" + (pauseMethod != null));
				}
            	else
                {
                    Log.d(TAG, "Staticsdk:_" + impl);
                }
            } catch(Exception e) {
                e.printStackTrace();
                Log.d(TAG, "reflect exception");
            }
            Log.d(TAG, "onPause " + umengEnabled + " " + (statistics!=null));
            // Both the instance and the method must have been found; reflection errors are logged
            // and never thrown out of onPause.
            if(statistics != null && pauseMethod != null) {
                try{
                    pauseMethod.invoke(statistics, context);
                } catch(Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "onBaseActivityPause exception");
                }
            } else
                Log.d(TAG, "onPause false or null");
        } else
            Log.d(TAG, "onPause Umengtj false");
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result, as when the request is interrupted, is ignored.
		if(grantResults == null || grantResults.length == 0) {
			return;
		}

		if (requestCode == 1 && BasePermissionUtil.permissionCallback != null) {
			// The storage check's answer goes to the action that waits for it, once.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				BasePermissionUtil.permissionCallback.onGranted();
			} else {
				BasePermissionUtil.permissionCallback.onDenied();
			}
			BasePermissionUtil.permissionCallback = null;
		} else if (requestCode == 2 || requestCode == 3) {
			PermissionHelper.onPermissionResult(this, permissions, grantResults, requestCode);
		}else if(requestCode == 4) {
			// Code 4: a denial is recorded, but a pending app start is carried out either way.
			if(grantResults[0] != PackageManager.PERMISSION_GRANTED){//未同意
				PermissionHelper.permissionDenied = true;
			}

			if(PermissionHelper.pendingStartInfo != null) {
						MultiManager multiManager = MultiManager.getInstance();
						String apkPath = PermissionHelper.pendingStartInfo.getString("apkPath");
						String pkg = PermissionHelper.pendingStartInfo.getString("pkg");
						// The "uid" extra is read as the android id passed to startApp.
						int androidId = PermissionHelper.pendingStartInfo.getInt("uid");
						boolean withPlugin = PermissionHelper.pendingStartInfo.getBoolean("withPlugin");
						boolean ignoreLimit = PermissionHelper.pendingStartInfo.getBoolean("ignoreLimit");
						multiManager.startApp(context, apkPath, pkg, androidId, withPlugin, ignoreLimit);
						// The package is kept as pendingPackage so the next onResume can build its
						// per-package permission key.
						PermissionHelper.pendingPackage = pkg;
				PermissionHelper.pendingStartInfo = null;
			}

			PermissionHelper.permissionDenied = false;
			// Makes the next onResume skip the base-permission check once, since a request has
			// just been answered.
			permissionRequested = true;
		}
		
	}
	boolean permissionRequested = false;

	@Override
    protected void onResume() {
        super.onResume();
    	int titleId = getResources().getIdentifier("title_bg", "drawable", getPackageName());
        Log.d(TAG, "onResume");
        // Mirrors onPause: the statistics switch is reread and onBaseActivityResume is looked up
        // and invoked on every resume.
        int sdkVer = Build.VERSION.SDK_INT;
        SharedPreferences umengInfo = getSharedPreferences("umengInfo",
                (sdkVer < Build.VERSION_CODES.HONEYCOMB)?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
        int enabled = umengInfo.getInt("umengtj_switch", 0);
        Log.d(TAG, "umengtj_switch:_" + enabled);
        umengEnabled = (enabled==1);
        if(umengEnabled) {
            try{
				statistics = getUmengStatistics();
				Class impl = Class.forName("com.galtenor.kxqp.umeng.umtj.UmengStatisticsImpl", false, context.getApplicationContext().getClassLoader());
				if(null != impl)
				{
            		resumeMethod = impl.getDeclaredMethod("onBaseActivityResume", Context.class);                	
            		Log.d(TAG, "onBaseActivityResume:_" + (resumeMethod != null));
				}
                else
                {
            		Log.d(TAG, "Staticsdk:_" + impl);
                }
            } catch(Exception e) {
                e.printStackTrace();
                Log.d(TAG, "reflect exception");
            }
            Log.d(TAG, "onResume " + umengEnabled + " " + (statistics!=null));
            if(statistics != null && resumeMethod != null) {
                try{  	
                	resumeMethod.invoke(statistics, context);
                } catch(Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "onBaseActivityResume exception");
                }
            } else
                Log.d(TAG, "onResume false or null");
        } else
            Log.d(TAG, "onResume Umengtj is false");

        // Queues the speed-mode setup only when AlipayChecker is not ready and no check is already
        // running; the guard is set before posting.
        if(false == AlipayChecker.isReady() && false == checkingSpeedMode)
        {
            checkingSpeedMode = true;
        	handler.removeMessages(6);
	        handler.sendEmptyMessageDelayed(6, 10);
        }
        
        // Skipped on the first resume. Later resumes restart the download component once at least
        // 15 minutes (900000 ms) have passed since "querydl_qtime"; a missing key defaults to now,
        // so the difference is 0 and nothing starts.
        if(querying) {
        	long last = getSharedPreferences("playTime", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
					Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getLong("querydl_qtime", System.currentTimeMillis());
    		if(Math.abs(System.currentTimeMillis() - last) >= 1000 * 60 * 15) {
	        	try {
	    			Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
	    			intent.setPackage(context.getPackageName());
	    			intent.setComponent(new ComponentName(context
	    					.getPackageName(),
	    					"com.mibelor.multiaid.ohm23jl85otaf"));
	    			startService(intent);
				} catch (Exception e) {
				}
        	}
        }
        querying = true;
        
        // 全面屏设置中，提示用户开启
        if(SystemUiUtil.isFullScreenDevice(context)&& FullScreenPrompt.isNeeded((Context)this)
        		&&!FullScreenPrompt.isPrompted(context))
        {
        	FullScreenPrompt.show(this);
        }

        scheduleGdtLoad();
		// Right after a code-4 permission answer this resume skips the check and only resets the
		// flag.
		if(permissionRequested) {
			permissionRequested = false;
		} else {
			//保存是否已经请求过 基础权限版本 存过则下次不再请求
			String key = "check_once_permission_for_" + PermissionHelper.pendingPackage;
			Boolean result = PrefUtil.getBoolean(context, "permission_file", key, false);
			if(MultiManager.needPermissionCheck && !result) {
				PrefUtil.putBoolean(context, "permission_file", key, true);
				MultiManager.needPermissionCheck = false;

				// The base permission is handled here only when the device does not support it
				// natively; pendingPackage is then cleared.
				if(false == SystemUiUtil.supportsBasePermission(context))
				{
					PermissionHelper.handleBasePermission(context,PermissionHelper.pendingPackage, false);
					PermissionHelper.pendingPackage = null;
				}
			}
		}
    }
	
	/**
	 * False until the first onResume finishes, which keeps the 15-minute download check from
	 * running on the first resume.
	 */
	boolean querying = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(null != windowListener)
		{
			windowListener.onWindowFocused();
		}
        loadDynamicJars();
	}

}
