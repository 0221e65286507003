package com.android.vm.base.tools;

import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dalvik.system.DexClassLoader;

/**
 * 把一个 jar/apk 的 dex 加进已有的 ClassLoader（合并 pathList 的元素）
 */
public class DexLoaderUtil {

    /**
     * @param insertFirst       put the new elements before the existing ones
     * @param extractNativeLibs unpack lib/&lt;abi&gt;/*.so of the file into nativePath first
     */
    public static void addToClassLoader(String filePath, String dexPath, String nativePath, ClassLoader loader,
                                        boolean insertFirst, boolean extractNativeLibs) throws Exception {
        if (extractNativeLibs) {
            extractNativeLibs(filePath, nativePath);
        }
        DexClassLoader dexLoader = new DexClassLoader(filePath, dexPath, nativePath, loader.getParent());
        Object target = field(loader, "pathList").get(loader);
        Object source = field(dexLoader, "pathList").get(dexLoader);
        merge(target, source, "dexElements", insertFirst);
        merge(target, source, "nativeLibraryPathElements", insertFirst);
    }

    private static void merge(Object target, Object source, String name, boolean insertFirst) throws Exception {
        Field f = field(target, name);
        Object old = f.get(target);
        Object add = f.get(source);
        int oldLen = Array.getLength(old), addLen = Array.getLength(add);
        Object merged = Array.newInstance(old.getClass().getComponentType(), oldLen + addLen);
        System.arraycopy(insertFirst ? add : old, 0, merged, 0, insertFirst ? addLen : oldLen);
        System.arraycopy(insertFirst ? old : add, 0, merged, insertFirst ? addLen : oldLen, insertFirst ? oldLen : addLen);
        f.set(target, merged);
    }

    private static Field field(Object obj, String name) throws NoSuchFieldException {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void extractNativeLibs(String filePath, String nativePath) throws Exception {
        String prefix = "lib/" + Build.SUPPORTED_ABIS[0] + "/";
        try (ZipFile zip = new ZipFile(filePath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!name.startsWith(prefix) || !name.endsWith(".so") || name.indexOf('/', prefix.length()) >= 0) continue;
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new FileOutputStream(new File(nativePath, name.substring(prefix.length())))) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
