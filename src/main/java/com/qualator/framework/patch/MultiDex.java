/*
 * Injects extra dex archives into a running ClassLoader by reflection so their classes become
 * loadable. installArchiveDexs picks one installer by SDK level; each locates the loader's private
 * path fields, has the platform build element objects for the new files, and splices them into the
 * existing arrays through expandFieldArray. The boolean passed on as isPrepend decides whether new
 * entries go before or after the existing ones, and since class lookup scans the array in order,
 * prepended classes win over same-named originals. findField and findMethod walk the class
 * hierarchy and log before failing.
 */
package com.qualator.framework.patch;

import android.os.Build;
import android.util.Log;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.monitor.MonitorLog;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.zip.ZipFile;

@Export
final class MultiDex {


    private MultiDex() {
    }

    public static void installArchiveDexs(ClassLoader loader, File optimizedDirectory,
                                          List<File> archiveFiles, boolean parallel)
            throws IllegalArgumentException, IllegalAccessException,
            NoSuchFieldException, InstantiationException, InvocationTargetException,
            NoSuchMethodException, IOException {
        // A null or empty list returns without touching the loader.
        if (archiveFiles == null || archiveFiles.isEmpty()) return;
        // Ranges: 23 and up, 19 to 22, 14 to 18, below 14; only the oldest path takes no
        // optimizedDirectory and writes optimized output next to each archive instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MarshmallowLoader.install(loader, archiveFiles, optimizedDirectory, parallel);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            KitKatLoader.install(loader, archiveFiles, optimizedDirectory, parallel);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            IceCreamLoader.install(loader, archiveFiles, optimizedDirectory, parallel);
        } else {
            LegacyLoader.install(loader, archiveFiles, parallel);
        }
    }

    private static void expandFieldArray(Object instance, String fieldName,
                                         Object[] extraElements, boolean isPrepend) throws NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException {
        // The read, copy and set below are one read-modify-write of a shared field; holding the
        // class lock keeps two concurrent installs from both reading the old array and one
        // overwriting the other's additions.
        synchronized (MultiDex.class) {
            Field jlrField = findField(instance, fieldName);
            Object[] original = (Object[]) jlrField.get(instance);
            // The new array takes the original's runtime component type, such as the platform's
            // element array type, because setting a plain Object[] into that field would fail.
            Object[] combined = (Object[]) Array.newInstance(
                    original.getClass().getComponentType(), original.length + extraElements.length);
            if (isPrepend) {
                // Example: original [a, b, c] and extras [p]; prepend gives [p, a, b, c], append
                // gives [a, b, c, p].
                System.arraycopy(extraElements, 0, combined, 0, extraElements.length);
                System.arraycopy(original, 0, combined, extraElements.length, original.length);
            } else {
                System.arraycopy(original, 0, combined, 0, original.length);
                System.arraycopy(extraElements, 0, combined, original.length, extraElements.length);
            }

            jlrField.set(instance, combined);
        }
    }

    private static Field findField(Object instance, String name) throws NoSuchFieldException {
        // Fields such as pathList are declared on a superclass of the concrete loader, so
        // getDeclaredField is tried on each class up to Object, and a miss on one level is
        // expected and ignored.
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);

                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                return field;
            } catch (NoSuchFieldException e) {
            }
        }

        // Reached only when no class in the chain declares the field.
        MonitorLog.logError("can't find field from class [" + instance.getClass().getName() + "]"
                + ", field name[" + name + "]");
        throw new NoSuchFieldException("Field " + name + " not found in "
                + instance.getClass());
    }

    private static Method findMethod(Object instance, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                // getDeclaredMethod needs the exact parameter types, which is why the installers
                // below retry with both List and ArrayList signatures.
                Method method = clazz.getDeclaredMethod(name, parameterTypes);

                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }

                return method;
            } catch (NoSuchMethodException e) {
            }
        }

        MonitorLog.logError("can't find method from class [" + instance.getClass().getName() + "]"
                + ", method name[" + name + "]");
        throw new NoSuchMethodException("Method " + name + " with parameters "
                + Arrays.asList(parameterTypes) + " not found in " + instance.getClass());
    }

    /**
     * Installer for platform versions 14 to 18.
     */
    private static final class IceCreamLoader {

        private static void install(ClassLoader loader, List<File> additionalClassPathEntries,
                                    File optimizedDirectory, boolean isPrepend)
                throws IllegalArgumentException, IllegalAccessException,
                NoSuchFieldException, InvocationTargetException, NoSuchMethodException {
            // Follows loader.pathList.dexElements; the list is copied into an ArrayList because
            // the two-argument makeDexElements looked up below is declared with that type.
            Field pathListField = MultiDex.findField(loader, "pathList");
            Object dexPathList = pathListField.get(loader);
            expandFieldArray(dexPathList, "dexElements", makeDexElements2(dexPathList,
                    new ArrayList<File>(additionalClassPathEntries), optimizedDirectory), isPrepend);
        }

        /**
         * A wrapper around
         * {@code dalvik.system.DexPathList#makeDexElements}.
         */
        private static Object[] makeDexElements2(
                Object dexPathList, ArrayList<File> files, File optimizedDirectory)
                throws IllegalAccessException, InvocationTargetException,
                NoSuchMethodException {
            Method makeDexElements =
                    MultiDex.findMethod(dexPathList, "makeDexElements", ArrayList.class, File.class);

            return (Object[]) makeDexElements.invoke(dexPathList, files, optimizedDirectory);
        }
    }


    /**
     * Installer for platform versions below 14.
     */
    private static final class LegacyLoader {

        private static void install(
                ClassLoader loader, List<File> additionalClassPathEntries, boolean isPrepend)
                throws IllegalArgumentException, IllegalAccessException,
                NoSuchFieldException, IOException {

            int extraSize = additionalClassPathEntries.size();

            // Old loaders keep a path string plus four parallel arrays (mPaths, mFiles, mZips,
            // mDexs) that must stay index-aligned, so each is filled at the same index and all are
            // expanded with the same isPrepend.
            Field pathField = MultiDex.findField(loader, "path");

            StringBuilder path = new StringBuilder((String) pathField.get(loader));
            String[] extraPaths = new String[extraSize];
            File[] extraFiles = new File[extraSize];
            ZipFile[] extraZips = new ZipFile[extraSize];
            DexFile[] extraDexs = new DexFile[extraSize];
            try {
                for (ListIterator<File> iterator = additionalClassPathEntries.listIterator();
                     iterator.hasNext(); ) {
                    File additionalEntry = iterator.next();
                    String entryPath = additionalEntry.getAbsolutePath();
                    // Entries join with ':' separators, e.g. "/a.apk" plus one file becomes
                    // "/a.apk:/data/p.apk".
                    path.append(':').append(entryPath);
                    // previousIndex is the index of the element next() just returned, so slot i of
                    // every array describes the i-th file.
                    int index = iterator.previousIndex();
                    extraPaths[index] = entryPath;
                    extraFiles[index] = additionalEntry;
                    extraZips[index] = new ZipFile(additionalEntry);
                    // Optimized output goes to the archive path plus ".dex".
                    extraDexs[index] = DexFile.loadDex(entryPath, entryPath + ".dex", 0);
                }
            } catch (IOException e) {
                // Opened zips are closed before rethrowing; the loader is left unchanged because
                // no field is written until the loop finishes.
                for (ZipFile zip : extraZips) {
                    if (zip != null) {
                        try {
                            zip.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                throw e;
            }

            pathField.set(loader, path.toString());
            MultiDex.expandFieldArray(loader, "mPaths", extraPaths, isPrepend);
            MultiDex.expandFieldArray(loader, "mFiles", extraFiles, isPrepend);
            MultiDex.expandFieldArray(loader, "mZips", extraZips, isPrepend);
            MultiDex.expandFieldArray(loader, "mDexs", extraDexs, isPrepend);
        }

    }

    /**
     * Installer for platform versions 19 to 22.
     */
    private static final class KitKatLoader {

        private static void install(ClassLoader loader, List<File> additionalClassPathEntries,
                                    File optimizedDirectory, boolean isPrepend)
                throws IllegalArgumentException, IllegalAccessException,
                NoSuchFieldException, InvocationTargetException, NoSuchMethodException,
                IOException {
            Field pathListField = MultiDex.findField(loader, "pathList");
            Object dexPathList = pathListField.get(loader);
            // The platform method records files it could not load in this list instead of
            // throwing, and still returns elements for the rest.
            ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
            expandFieldArray(dexPathList, "dexElements", makeDexElements3(dexPathList,
                    new ArrayList<File>(additionalClassPathEntries), optimizedDirectory,
                    suppressedExceptions), isPrepend);
            // The array has already been expanded when the first suppressed exception is thrown,
            // so a caller seeing this exception may still have some new entries installed; every
            // collected exception is logged first.
            if (suppressedExceptions.size() > 0) {
                for (IOException e : suppressedExceptions) {
                    Log.e("patch", "Exception in makeDexElement", e);
                }
                throw suppressedExceptions.get(0);
            }
        }

        /**
         * A wrapper around
         * {@code dalvik.system.DexPathList#makeDexElements}.
         */
        private static Object[] makeDexElements3(
                Object dexPathList, ArrayList<File> files, File optimizedDirectory,
                ArrayList<IOException> suppressedExceptions)
                throws IllegalAccessException, InvocationTargetException,
                NoSuchMethodException {

            Method makeDexElements;
            try {
                // Tries the ArrayList signature first, then the List one; if neither exists the
                // NoSuchMethodException propagates.
                makeDexElements =
                        MultiDex.findMethod(dexPathList, "makeDexElements", ArrayList.class, File.class,
                                ArrayList.class);
            } catch (NoSuchMethodException e) {
                try {
                    makeDexElements =
                            MultiDex.findMethod(dexPathList, "makeDexElements", List.class, File.class,
                                    List.class);
                } catch (NoSuchMethodException e4) {
                    Log.e("ContentValues", "NoSuchMethodException: makeDexElements(List,File,List) failure");
                    throw e4;
                }
            }

            return (Object[]) makeDexElements.invoke(dexPathList, files,
                    optimizedDirectory, suppressedExceptions);
        }
    }

    /**
     * Installer for platform versions 23 and above.
     */
    private static final class MarshmallowLoader {

        private static void install(ClassLoader loader, List<File> additionalClassPathEntries,
                                    File optimizedDirectory, boolean isPrepend)
                throws IllegalArgumentException, IllegalAccessException,
                NoSuchFieldException, InvocationTargetException, NoSuchMethodException,
                InstantiationException, IOException {
            Field pathListField = MultiDex.findField(loader, "pathList");
            Object dexPathList = pathListField.get(loader);
            ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
            // Same flow as KitKatLoader, but the elements come from makePathElements.
            expandFieldArray(dexPathList, "dexElements", makePathElements2(dexPathList,
                    new ArrayList<File>(additionalClassPathEntries), optimizedDirectory,
                    suppressedExceptions), isPrepend);
            if (suppressedExceptions.size() > 0) {
                for (IOException e : suppressedExceptions) {
                    Log.e("patch", "Exception in makeDexElement", e);
                }
                throw suppressedExceptions.get(0);
            }
        }

        /**
         * A wrapper around
         * {@code dalvik.system.DexPathList#makePathElements}.
         */
        private static Object[] makePathElements2(
                Object dexPathList, ArrayList<File> files, File optimizedDirectory,
                ArrayList<IOException> suppressedExceptions)
                throws IllegalAccessException, InvocationTargetException,
                NoSuchMethodException {

            Method makePathElements;
            try {
                // Fallbacks run in order: makePathElements with List types, then with ArrayList
                // types, then KitKatLoader's two makeDexElements lookups; only when all fail does
                // NoSuchMethodException reach the caller.
                makePathElements =
                        MultiDex.findMethod(dexPathList, "makePathElements", List.class, File.class,
                                List.class);
            } catch (NoSuchMethodException e) {
                Log.e("ContentValues", "NoSuchMethodException: makePathElements(List,File,List) failure");
                try {
                    makePathElements =
                            MultiDex.findMethod(dexPathList, "makePathElements", ArrayList.class,
                                    File.class, ArrayList.class);
                } catch (NoSuchMethodException e1) {
                    Log.e("ContentValues", "NoSuchMethodException: makeDexElements(ArrayList,File,ArrayList) failure");
                    try {
                        Log.e("ContentValues",
                                "NoSuchMethodException: try use v19 instead");
                        return KitKatLoader.makeDexElements3(dexPathList, files,
                                optimizedDirectory, suppressedExceptions);
                    } catch (NoSuchMethodException e2) {
                        Log.e("ContentValues", "NoSuchMethodException: makeDexElements(List,File,List) failure");
                        throw e2;
                    }
                }
            }

            return (Object[]) makePathElements.invoke(dexPathList, files,
                    optimizedDirectory, suppressedExceptions);
        }
    }
}
