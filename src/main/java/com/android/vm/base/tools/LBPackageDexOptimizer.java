/*
 * Sets up ahead-of-time compilation of the running package's secondary APK and JAR files by
 * reaching into the platform package manager through reflection and a raw binder call. A single
 * instance, built once from a Context, looks up the package manager's binder proxy and the
 * notifyDexLoad signature for the current API level. dexOpt copies archives whose stamp signature
 * changed into an output directory and reports them as loaded by a DexClassLoader. It then sends a
 * shell compile command over the binder, retrying until the expected output file appears, and
 * writes the new stamps afterwards; on API 31 and 32 it only sends the notification. Static
 * helpers move compiled output into place and check a stamp without copying.
 */
package com.android.vm.base.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LBPackageDexOptimizer {
    private static final String LOG_TAG = LBPackageDexOptimizer.class.getSimpleName();
    /**
     * Lazily created singleton; reads and writes happen under the class lock in getInstance.
     */
    private static LBPackageDexOptimizer instance;

    private Context context;
    private String packageName;
    // Binder shell command transaction code ('_CMD')
    private final int transactionCode = 1598246212;
    /**
     * Package manager proxy read reflectively from the app's PackageManager; if this stays null,
     * dexOpt returns without doing anything.
     */
    private Object packageManagerService = null;
    /**
     * Only one of the two notifyDexLoad handles is set, chosen by SDK level in initReflection:
     * this one below API 30, the ForR one from API 30 up.
     */
    private Method notifyDexLoadMethod = null;
    private Method notifyDexLoadMethodForR = null;
    private String instructionSet;
    private IBinder binder;
    /**
     * Stamp path and new signature pairs queued by isFileNeedCopyForDex2Oat while copying and
     * written by writeStamps after compiling; dexOpt holds the instance lock around both so
     * concurrent calls do not mix entries.
     */
    private final ArrayList<Pair<String, String>> pendingStamps = new ArrayList<>();

    /**
     * Result sink passed along with the shell command. With a null handler, onReceiveResult runs
     * on the binder thread that delivers it, and it only logs the code and bundle.
     */
    class ResultReceiverCallback extends ResultReceiver {
        public ResultReceiverCallback() {
            super(null);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            Log.i(LOG_TAG, "ResultReceiverCallback: onReceiveResult: resultCode:"+resultCode + " resultData:"+resultData);
        }
    }

    private LBPackageDexOptimizer(Context context) {
        this.context = context;
        initReflection(context);
    }

    /**
     * Returns null while no instance exists and the context is null; once an instance exists,
     * later contexts are ignored.
     */
    public static LBPackageDexOptimizer getInstance(Context context) {
        synchronized (LBPackageDexOptimizer.class) {
            if (instance == null && context != null) {
                instance = new LBPackageDexOptimizer(context);
            }
            return instance;
        }
    }

    /**
     * Each lookup that fails returns early and leaves the remaining fields null, which later makes
     * dexOpt a no-op instead of throwing.
     */
    private void initReflection(Context context) {
        if (context == null) {
            return;
        }
        try {
            Class<?> vmRuntimeCls = Class.forName("dalvik.system.VMRuntime");
            Method getCurrentInstructionSetMethod = vmRuntimeCls.getDeclaredMethod("getCurrentInstructionSet");
            // The runtime's own instruction set becomes the default loaderIsa in dexOpt; it is
            // empty if the reflective call fails.
            instructionSet = (String)getCurrentInstructionSetMethod.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            instructionSet = "";
        }
        packageName = context.getPackageName();
        PackageManager pkgManager = context.getPackageManager();
        Class<?> pkgCls = null;
        try {
             pkgCls = Class.forName("android.app.ApplicationPackageManager");
        } catch (Exception e1) {
            try {
                // Fallback class name, tried only when the first lookup throws; if both fail,
                // nothing else is initialised.
                pkgCls = Class.forName("android.app.ContextImpl$ApplicationPackageManager");
            } catch (Exception e2) {

            }
        }
        if (pkgCls == null) {
            return;
        }
        try {
            Field mpmField = pkgCls.getDeclaredField("");
            if (mpmField == null) {
                return;
            }
            mpmField.setAccessible(true);
            packageManagerService = mpmField.get(pkgManager);
        } catch (Exception e) {

        }
        try {
            Class<?> ipmCls = Class.forName("android.content.pm.IPackageManager");
            if (ipmCls == null) {
                return;
            }
            // From API 30 the hidden method takes a map of dex path to class loader context;
            // before that it takes parallel lists of loader class names and dex paths.
            if (Build.VERSION.SDK_INT >= 30) {
                Method notifyDexLoadForR = ipmCls.getDeclaredMethod("notifyDexLoad",  String.class, Map.class, String.class);
                notifyDexLoadMethodForR = notifyDexLoadForR;
                if (notifyDexLoadMethodForR != null) {
                    notifyDexLoadMethodForR.setAccessible(true);
                }
            } else {
                Method notifyDexLoad = ipmCls.getDeclaredMethod("notifyDexLoad",  String.class, List.class, List.class, String.class);
                notifyDexLoadMethod = notifyDexLoad;
                if (notifyDexLoadMethod != null) {
                    notifyDexLoadMethod.setAccessible(true);
                }
            }
        } catch (Exception e) {
        }
        if (notifyDexLoadMethod == null && notifyDexLoadMethodForR == null) {
            return;
        }
        // The binder used by execCmd comes from the proxy's asBinder, so it is set only when the
        // proxy implements IInterface and a notify method was found.
        if (!(packageManagerService instanceof IInterface)) {
            return;
        }
        IInterface packageManagerAsInterface = (IInterface) packageManagerService;
        IBinder binder0 = packageManagerAsInterface.asBinder();
        if (binder0 != null) {
            binder = binder0;
        }
    }

    /**
     * Writes a shell-command parcel in the order the receiving side reads it: stdin, stdout and
     * stderr descriptors, the argument array, a shell callback binder, then the result receiver.
     * readException rethrows any error the service wrote to the reply.
     */
    private void execCmd(String[] cmd) {
        Log.i(LOG_TAG, String.format("execCmd: cmd %s", Arrays.toString(cmd)));
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeFileDescriptor(FileDescriptor.in);
        data.writeFileDescriptor(FileDescriptor.out);
        data.writeFileDescriptor(FileDescriptor.err);
        data.writeStringArray(cmd);
        // No shell callback is supplied, so the null binder fills that slot.
        data.writeStrongBinder(null);
        new ResultReceiverCallback().writeToParcel(data, 0);
        try {
            binder.transact(transactionCode, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            // RemoteException is only logged; runtime errors from the service, such as
            // SecurityException, reach dexOpt's caller.
            handleException(e);
        } finally {
            // Both parcels are recycled in finally so that a thrown exception still returns them
            // to the pool.
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * On API 31 and 32 this does nothing, matching dexOpt, which neither copies nor compiles
     * there. When the input path is a file, its parent directory is searched for the output
     * subdirectory. If that subdirectory exists, it is copied to dexPathOut, then the input file
     * (or each .jar file directly in the input directory) and the subdirectory are deleted.
     */
    public static void copyDexOpt(String inputDexFilePath, String dexPathOut) {
        if (Build.VERSION.SDK_INT == 31 || Build.VERSION.SDK_INT == 32) {
            return;
        }
        File in = new File(inputDexFilePath);
        if (in.isFile()) {
            inputDexFilePath = in.getParent();
        }
        File apkLbOdexDir = new File(inputDexFilePath, "");
        boolean exists = apkLbOdexDir.exists();
        Log.d(LOG_TAG, "copyDexOpt: exists:" + exists + " tempOdexDir:" + apkLbOdexDir.getPath() + " dexDirPath:" + dexPathOut);
        if (exists) {
            File apkOdexDir = new File(dexPathOut, "");
            try {
                // A failed copy is swallowed and the clean-up below still runs.
                FileUtils.copyDirectory(apkLbOdexDir, apkOdexDir);
            } catch (Exception e) {
            }
            if (in.isFile()) {
                in.delete();
            } else if (in.isDirectory()) {
                final File[] files = in.listFiles();
                if (files != null) {
                    for (File file:files) {
                        if (file.isFile() && file.getName().endsWith(".jar")) {
                            file.delete();
                        }
                    }
                }
            }
            String apkLbOdexDirPath = inputDexFilePath + File.separator + "";
            FileUtils.deleteDirectory(apkLbOdexDirPath);
        }
    }

    /**
     * Returns silently when either path is null, reflection setup is incomplete or the input is
     * missing. A null compileFilter becomes empty and a null loaderIsa falls back to the runtime
     * instruction set.
     */
    public void dexOpt(String compileFilter, String inputDexFilePath, String dexDirPath, String loaderIsa, String classLoaderContext, String sharedLibraries) {
        Log.i(LOG_TAG, String.format("dexOpt: compileFilter:%s dexPath:%s tempDexDir:%s loaderIsa:%s baseClassLoaderContext:%s, sharedLibraries:%s",
                compileFilter, inputDexFilePath, dexDirPath, loaderIsa, classLoaderContext, sharedLibraries));
        if (inputDexFilePath == null || dexDirPath == null
                || binder == null || packageName == null || packageManagerService == null) {
            return;
        }
        if (notifyDexLoadMethod == null && notifyDexLoadMethodForR == null) {
            return;
        }
        File dexFile = new File(inputDexFilePath);
        if (!dexFile.exists()) {
            return;
        }
        if (compileFilter == null) {
            compileFilter = "";
        }
        if (loaderIsa == null) {
            loaderIsa = instructionSet;
        }
        Log.i(LOG_TAG, String.format("dexOpt: compileFilter:%s loaderIsa:%s", compileFilter, loaderIsa));
        // API 31 and 32 report the original input path directly and skip copying, compiling and
        // stamps.
        if (Build.VERSION.SDK_INT == 31 || Build.VERSION.SDK_INT == 32) {
            notifyDexLoad(inputDexFilePath, loaderIsa, classLoaderContext, sharedLibraries);
            return;
        }
        synchronized (this) {
            // Copying returns false when every archive's stamp still matches, so unchanged input
            // skips notification, compilation and stamp writing altogether.
            boolean copied = copyApkFiles(new File(inputDexFilePath), new File(dexDirPath), compileFilter);
            if (!copied) {
                return;
            }
            File odexFile = new File(dexDirPath, "");
            if (notifyDexLoad(dexDirPath, loaderIsa, classLoaderContext, sharedLibraries)) {
                String[] cmd = buildCompileArgs(compileFilter);
                // Up to five compile commands are sent, stopping as soon as the output file
                // exists; if it appears after the first command, only one is sent.
                for (int i = 0; i < 5; i++) {
                    execCmd(cmd);
                    Log.i(LOG_TAG, "dexOpt: retry:"+i);
                    if (!odexFile.exists()) {
                        continue;
                    }
                    break;
                }
            }
            // Stamps are written whenever something was copied, even if notification failed or the
            // output file never appeared.
            writeStamps();
        }
    }

    /**
     * Only one of classLoaderContext and sharedLibraries is used: the context from API 30 up, the
     * shared libraries below.
     */
    private boolean notifyDexLoad(String dexDirPath, String loaderIsa, String classLoaderContext, String sharedLibraries) {
        if (Build.VERSION.SDK_INT >= 30) {
            return realNotifyDexLoadForR(dexDirPath, loaderIsa, classLoaderContext);
        } else {
            return realNotifyDexLoad(dexDirPath, loaderIsa, sharedLibraries);
        }
    }

    /**
     * Every .apk or .jar entry (case-insensitive) in the directory is joined into one
     * path-separated entry for a single DexClassLoader, and each shared library adds its own
     * DexClassLoader entry. For example, with a.apk and b.jar and shared libraries x.jar:y.jar on
     * a ':' separator, the loader list has three entries and the paths are dir/a.apk:dir/b.jar,
     * x.jar and y.jar. Returns false if no archive is found or the call throws.
     */
    private boolean realNotifyDexLoad(String dexDirPath, String loaderIsa, String sharedLibraries) {
        File dexDir = new File(dexDirPath);
        if (dexDir.exists() && dexDir.isDirectory()) {
            ArrayList<String> dexFilePathList = new ArrayList<String>();
            File[] files = dexDir.listFiles();
            for (File file: files) {
                String filePathLower = file.getPath().toLowerCase();
                if (file.exists()
                        && (filePathLower.endsWith(".apk") || filePathLower.endsWith(".jar"))) {
                    dexFilePathList.add(file.getPath());
                }
            }
            if (!dexFilePathList.isEmpty()) {
                String dexPaths = TextUtils.join(File.pathSeparator, dexFilePathList);
                Log.i(LOG_TAG, String.format("realNotifyDexLoad: dexPath:%s", dexPaths));
                ArrayList<String> classLoaderNames = new ArrayList<String>();
                ArrayList<String> dexPathListReal = new ArrayList<String>();
                classLoaderNames.add("dalvik.system.DexClassLoader");
                dexPathListReal.add(dexPaths);
                if (sharedLibraries != null) {
                    String[] sharedLibrariesList = sharedLibraries.split(File.pathSeparator);
                    for (String item:sharedLibrariesList) {
                        classLoaderNames.add("dalvik.system.DexClassLoader");
                        dexPathListReal.add(item);
                    }
                }
                try {
                    notifyDexLoadMethod.invoke(packageManagerService, packageName, classLoaderNames, dexPathListReal, loaderIsa);
                    return true;
                } catch (Exception e) {
                }
            }
        }
        return false;
    }
    /**
     * Maps each .apk or .jar path in the directory to the same class loader context, replacing an
     * empty one with a fixed default. Returns true only when at least one archive was found and
     * the reflective call did not throw.
     */
    private boolean realNotifyDexLoadForR(String dexDirPath, String loaderIsa, String baseClassLoaderContext) {
        File dexDir = new File(dexDirPath);
        if (dexDir.exists() && dexDir.isDirectory()) {
            Map<String, String> classLoaderContexts = new HashMap<>();
            File[] files = dexDir.listFiles();
            for (File file: files) {
                String filePathLower = file.getPath().toLowerCase();
                if (file.exists()
                        && (filePathLower.endsWith(".apk") || filePathLower.endsWith(".jar"))) {
                    if (TextUtils.isEmpty(baseClassLoaderContext)) {
                        baseClassLoaderContext = "";
                    }
                    Log.i(LOG_TAG, String.format("realNotifyDexLoadForR: file.getPath():%s, baseClassLoaderContext:%s", file.getPath(), baseClassLoaderContext));
                    classLoaderContexts.put(file.getPath(), baseClassLoaderContext);
                }
            }
            if (!classLoaderContexts.isEmpty()) {
                try {
                    notifyDexLoadMethodForR.invoke(packageManagerService, packageName, classLoaderContexts, loaderIsa);
                    return true;
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Builds the six shell arguments: the compile verb, the filter in third position, and
     * --secondary-dex followed by this package, so only the package's registered secondary dex
     * files are targeted.
     */
    private String[] buildCompileArgs(String compileFilter) {
        List<String> cmds = new ArrayList<String>();
        cmds.add("compile");
        cmds.add("");
        cmds.add(compileFilter);
        cmds.add("");
        cmds.add("--secondary-dex");
        cmds.add(packageName);
        String[] cmdArgs = cmds.toArray(new String[cmds.size()]);
        return cmdArgs;
    }

    /**
     * Checked non-remote exceptions are wrapped so that callers only ever see unchecked
     * exceptions.
     */
    private void handleException(Exception e) {
        if (e instanceof RemoteException) {
            e.printStackTrace();
        } else if (e instanceof RuntimeException) {
            throw (RuntimeException)e;
        } else {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes and recreates the output directory on every call, makes it readable by all users,
     * and copies each archive whose signature changed. Returns true if at least one file was
     * copied; a thrown exception is logged and whatever was copied so far still counts.
     */
    private boolean copyApkFiles(File in, File out, String compileFilter) {
        if (!in.exists()) {
            return false;
        }
        boolean copied = false;
        try {
            if (out.exists()) {
                FileUtils.deleteRecursively(out.getPath());
            }
            out.mkdirs();
            // setReadable with an owner-only flag exists only from API 9, hence the guard.
            if (Build.VERSION.SDK_INT >= 9) {
                out.setReadable(true, false);
            }
            Log.i(LOG_TAG, String.format("copyApkFiles: in:%s out:%s", in, out));
            if (in.isDirectory()) {
                File[] files = in.listFiles();
                if (files != null && files.length > 0) {
                    // Pending stamps from an earlier run are dropped before scanning a non-empty
                    // directory.
                    pendingStamps.clear();
                    for (File file : files) {
                        String filePathLower = file.getPath().toLowerCase();
                        if (file.isFile() && (filePathLower.endsWith(".apk") || filePathLower.endsWith(".jar"))) {
                            boolean needCopy = isFileNeedCopyForDex2Oat(file, compileFilter);
                            if (needCopy) {
                                File outFile = new File(out, file.getName());
                                Log.i(LOG_TAG, String.format("copyApkFiles: dir file:%s out:%s", file, outFile));
                                FileUtils.copyFile(file, outFile);
                                if (Build.VERSION.SDK_INT >= 9) {
                                    outFile.setReadable(true, false);
                                }
                                copied = true;
                            }
                        }
                    }
                }
            } else if (in.isFile()) {
                String filePathLower = in.getPath().toLowerCase();
                // A single-file input is handled like one directory entry and follows the same
                // extension and signature test.
                if (in.isFile() && (filePathLower.endsWith(".apk") || filePathLower.endsWith(".jar"))) {
                    boolean needCopy = isFileNeedCopyForDex2Oat(in, compileFilter);
                    if (needCopy) {
                        File outFile = new File(out, in.getName());
                        Log.i(LOG_TAG, String.format("copyApkFiles: single file:%s out:%s", in, outFile));
                        FileUtils.copyFile(in, outFile);
                        if (Build.VERSION.SDK_INT >= 9) {
                            outFile.setReadable(true, false);
                        }
                        copied = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copied;
    }

    /**
     * Builds a signature from a format applied to the file's absolute path, length and
     * modification time, plus '|' and the filter when that is non-null. It compares this with the
     * stamp file beside the input. A mismatch queues the new signature and returns true; the stamp
     * is written only later by writeStamps, so an interrupted run copies the file again next time.
     */
    private boolean isFileNeedCopyForDex2Oat(File in, String compileFilter) {
        StringBuilder sbNew = new StringBuilder(String.format("", in.getAbsolutePath(), in.length(), in.lastModified()));
        if (compileFilter != null) {
            sbNew.append("|");
            sbNew.append(compileFilter);
        }
        String sigNew = sbNew.toString();
        String stampName = "" + in.getName() + "_stamp";
        File stamp = new File(in.getParent(), stampName);
        String sigOld = null;
        if (stamp.exists()) {
            try {
                // A missing or unreadable stamp leaves sigOld null, which never equals the new
                // signature, so the file counts as changed.
                sigOld = new String(FileUtils.readBytes(stamp));
            } catch (Exception e) {
            }
        }
        Log.d(LOG_TAG, String.format("isFileNeedCopyForDex2Oat: file %s, sigNew %s, sigOld %s, equals %s", in, sigNew, sigOld, TextUtils.equals(sigNew, sigOld)));
        if (!TextUtils.equals(sigNew, sigOld)) {
            pendingStamps.add(new Pair<>(stamp.getPath(), sigNew));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each pending stamp is written on its own; a failed write is logged and the loop goes on with
     * the rest.
     */
    private void writeStamps() {
        if (pendingStamps.size() > 0) {
            for (Pair<String, String> item:pendingStamps) {
                try {
                    FileUtils.writeBytes(new File(item.first), item.second.getBytes());
                } catch (Exception e) {
                    Log.e(LOG_TAG, String.format("isFileNeedCopyForDex2Oat: write %s failed!", item.first));
                }
            }
        }
    }

    /**
     * Read-only counterpart of isFileNeedCopyForDex2Oat: it computes the same signature and
     * returns true only when the stamp file beside the input holds exactly that text. It queues
     * nothing and writes nothing.
     */
    public static boolean isValidDex2OatFile(File in, String compileFilter) {
        Log.d(LOG_TAG, "isValidDex2OatFile: file:" + (in != null ? in.getAbsolutePath() : null) + " compileFilter:" + compileFilter);
        StringBuilder sbNew = new StringBuilder(String.format("", in.getAbsolutePath(), in.length(), in.lastModified()));
        if (compileFilter != null) {
            sbNew.append("|");
            sbNew.append(compileFilter);
        }
        String sigNew = sbNew.toString();
        String stampName = "" + in.getName() + "_stamp";
        File stamp = new File(in.getParent(), stampName);
        String sigOld = null;
        if (stamp.exists()) {
            try {
                sigOld = new String(FileUtils.readBytes(stamp));
            } catch (Exception e) {
            }
        }
        Log.d(LOG_TAG, String.format("isValidDex2OatFile: file %s, sigNew %s, sigOld %s, equals %s", in, sigNew, sigOld, TextUtils.equals(sigNew, sigOld)));
        if (!TextUtils.equals(sigNew, sigOld)) {
            return false;
        } else {
            return true;
        }
    }
}
