/*
 * Finds and loads the classes in the app's own APK whose fully qualified names contain a given
 * substring. It walks the dex entries at the package resource path and loads each match with the
 * current thread's context class loader.
 */
package com.ralvanix.dpwork.util;

import android.content.Context;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class PackageUtil {

    public static List<Class<?>> scan(Context context, String filter) {
        List<Class<?>> classList = new ArrayList<Class<?>>();
        DexFile dexFile = null;
        try {
            PathClassLoader loader = (PathClassLoader) Thread.currentThread().getContextClassLoader();
            dexFile = new DexFile(context.getPackageResourcePath());
            Enumeration<String> enumeration = dexFile.entries();
            while (enumeration.hasMoreElements()) {
                String entry = enumeration.nextElement();
                // Plain substring test, so a package name also matches its subpackages and any
                // other name that happens to contain it.
                if (entry.contains(filter)) {
                    // Passing true for initialize runs each matched class's static initializers
                    // during the scan.
                    Class<?> entryClass = Class.forName(entry, true, loader);
                    classList.add(entryClass);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dexFile != null) {
                    dexFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return classList;
    }
}
