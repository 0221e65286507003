/*
 * Loads a jar at runtime. loadDynamicJar makes sure the target directory exists and runs
 * prepareJarFile when the file is absent. If the file then exists, it hands it to DexLoaderUtil,
 * which joins it to the context class loader, with a sibling lib_ directory for native libraries.
 * copyJarFromAssetsToData fills such a file from the APK assets, can pass it to Confuseable.decode
 * in place, and marks it executable. addAssetsDirToAssetsManager separately adds the archive to
 * the application AssetManager when a probe asset cannot already be opened.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.vm.base.tools.DexLoaderUtil;
import com.galtenor.kxqp.baseinterface.Confuseable;
import com.elnovan.wxdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 动态加载的Jar包的工具类
 */
public class DynamicJarLoader {
    public static void loadDynamicJar(Context context, String jarFileName, String jarFilePath) {
        // An empty or null path ends the call before any file work.
        if (TextUtils.isEmpty(jarFilePath)){
            Log.e("DynamicLoadJarUtils", "loadDynamicJar: jarFilePath is empty");
            return;
        }
        File jarFile = new File(jarFilePath);
        // Expects a path that has a parent directory. The directory is created when missing so the
        // jar can be placed there.
        if (!jarFile.getParentFile().exists()) {
            jarFile.getParentFile().mkdirs();
        }
        boolean jarFileExists = jarFile.exists();
        LogUtil.debug("DynamicLoadJarUtils", "loadDynamicJar: jarFileExists = " + jarFileExists);

        if (!jarFileExists) {
            prepareJarFile(context, jarFile);
        }
        // Checked again after the preparation step; only a file present at this point is handed to
        // addJarToClassLoader.
        if (!jarFile.exists()) {
            LogUtil.debug("DynamicLoadJarUtils", "loadDynamicJar: jar not exists : " + jarFile.getAbsolutePath());
            return ;
        }
        addJarToClassLoader(context, jarFileName, jarFile);
    }

    /**
     * 检查是否需要加载sdk到AssetManager
     *
     * @param context
     * @param jarName
     * @param jarFile
     * @param sdkAssetFileName
     */
    public static void addAssetsDirToAssetsManager(Context context, String jarName,
                                                   File jarFile, String sdkAssetFileName) {
        LogUtil.debug("DynamicLoadJarUtils", "checkAndAddAssetsDirToAssetsManager"
                + " sdkAssetFileName : " + sdkAssetFileName
                + " jarName : " + jarName
                + " exist : " + (jarFile != null ? jarFile.exists() : false)
                + " context : " + context);
        // Returns early on an empty probe name, a null or missing archive, or a null context.
        if(TextUtils.isEmpty(sdkAssetFileName) || jarFile == null || !jarFile.exists() || context == null) return;
        InputStream in = null;
        //是否存在于AssetManager中
        boolean assetsExist = false;
        // Uses the application context's AssetManager, so the path is added there and not to the
        // passed context's own instance.
        Context applicationContext = context.getApplicationContext();
        AssetManager assets = applicationContext.getAssets();
        try {
            //检查该文件是否能读取（是否存在于AssetManager中）
            in = assets.open(sdkAssetFileName);
        } catch (Exception e) {
            Log.e("DynamicLoadJarUtils", "checkAndAddAssetsDirToAssetsManager exception : " + e.getMessage());
        }
        LogUtil.debug("DynamicLoadJarUtils", "checkAndAddAssetsDirToAssetsManager"
                + " assetsCanRead : " + (in != null));
        // A stream that opened means the probe asset is already visible, so nothing is added.
        if(in == null) {
            assetsExist = false;
        } else {
            assetsExist = true;
        }

        if(assetsExist) {
            //存在则返回
            return;
        }
        //通过反射将jar路径加入AssetManager
        try {
            // addAssetPath is a hidden AssetManager method reached through reflection. If it is
            // missing or blocked on a platform, the exception is only logged and the assets stay
            // unchanged.
            AssetManager.class.getDeclaredMethod("addAssetPath", String.class).invoke(assets, jarFile.getAbsolutePath());
            LogUtil.debug("DynamicLoadJarUtils", "addAssetsDirToAssetsManager " + sdkAssetFileName
                    + " success"
                    + " thread : " + Thread.currentThread().getName());
        } catch (Exception e) {
            Log.e("DynamicLoadJarUtils", "addAssetsDirToAssetsManager failed : " + e.getMessage());
        }
    }

    public static void copyJarFromAssets(Context context, File file) {
        // The same copy with no Confuseable, so the asset bytes are written unchanged.
        copyJarFromAssetsToData(context, file, null);
    }

    /**
     * Copies the asset named by mapAssetFileName(file name) into file in 1 KB chunks, replacing
     * any earlier content. Any exception, including a missing asset or a null file, is printed and
     * swallowed, so callers must check the file afterwards.
     */
    public static void copyJarFromAssetsToData(Context context, File file, Confuseable confuseable) {
        LogUtil.debug("DynamicLoadJarUtils", "copyJarFromAssetsToData: " + (file != null ? file.getName() : null));
        try {
            String fileName = file.getName();
            LogUtil.debug("DynamicLoadJarUtils", "copyJarFromAssetsToData: fileName = " + fileName);

            AssetManager assets = context.getAssets();
            LogUtil.debug("DynamicLoadJarUtils", "copyJarFromAssetsToData: assetsManager = " + assets);

            // AssetManager.open throws when the asset is missing, so this point is reached only
            // with a real stream.
            InputStream in = assets.open(mapAssetFileName(fileName));
            LogUtil.debug("DynamicLoadJarUtils", "copyJarFromAssetsToData: inputStream = " + in);
            if (in != null) {
                OutputStream out = new FileOutputStream(file);
                byte[] bs = new byte[1024];
                int len = in.read(bs);
                // The loop ends on end of stream (-1) and also on a zero-length read.
                while (len > 0) {
                    out.write(bs, 0, len);
                    len = in.read(bs);
                }
                out.flush();
                in.close();
                out.close();
                // Runs after both streams are closed, so it sees the complete file. The same path
                // is given as source and destination.
                if (confuseable != null) {
                    confuseable.decode(file.getPath(), file.getPath());
                }
                boolean fileExists = file.exists();
                LogUtil.debug("DynamicLoadJarUtils", "copyJarFromAssetsToData: jarExists = " + fileExists);
                if (fileExists) {
                    String command = "chmod 755 " + file;
                    Runtime runtime = Runtime.getRuntime();
                    LogUtil.debug("DynamicLoadJarUtils", "copyJarFromAssetsToData: command = " +
                            command + ", jarExists = " + fileExists
                            + ", " + file.exists());
                    // The process is started but not waited on, so the mode change may finish
                    // after this method returns.
                    runtime.exec(command);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private static void prepareJarFile(Context context, File file) {
    }

    /**
     * Maps one specific jar name, matched case-insensitively, to a different asset file name. Any
     * other name is used as the asset name unchanged.
     */
    public static String mapAssetFileName(String fileName) {
        LogUtil.debug("DynamicLoadJarUtils", "file:"+fileName+"   " + "alipay.jar");
        if("alipay.jar".equalsIgnoreCase(fileName)) {
            return "yap.cfg";
        } else {
            return fileName;
        }
    }

    /**
     * 将jar包路径添加到ClassLoaderList中
     * @param context Context
     * @param jarName jar名称
     * @param file 文件
     */
    private static void addJarToClassLoader(Context context, String jarName, File file) {
        String filePath = file.getAbsolutePath();
        LogUtil.debug("DynamicLoadJarUtils", "addJarToClassLoaderList: " + jarName + ", "
                + filePath + ", " + file + (file != null ? (", " + file.exists()) : ""));
        if(file.exists()) {
            String dexPath = file.getParent();
            // Native libraries go into lib_<jarName> beside the jar. For example, /data/x/sdk.jar
            // with the name sdk gives /data/x/lib_sdk.
            String nativePath = dexPath + "/lib_" + jarName;
            File nativePathFile = new File(nativePath);
            if(!nativePathFile.exists() || !nativePathFile.isDirectory()) {
                nativePathFile.mkdirs();
            }
            ClassLoader classLoader = context.getClassLoader();
            LogUtil.debug("DynamicLoadJarUtils", "addJarToClassLoaderList: " + filePath + ", "
                    + dexPath + ", " + nativePath + ", "
                    + Thread.currentThread().getName());
            LogUtil.debug("DynamicLoadJarUtils", "addJarToClassLoaderList: classLoader = "
                    + classLoader);
            // 将文件添加到ClassLoaderList，并解压文件到nativePath目录
            try {
                // Passes the jar, its directory as the dex path, the native directory and the
                // context class loader, plus two flags as given. Any failure is only printed, so
                // the class loader may stay unchanged.
                DexLoaderUtil.addToClassLoader(filePath, dexPath, nativePath, classLoader, false, true);
                LogUtil.debug("DynamicLoadJarUtils", "2addJarToClassLoaderList: classLoader = "
                        + classLoader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
