/*
 * Computes the app's picture directory once, at class load, and creates directories on demand. The
 * base is external storage when it is mounted and its root exists or can be made; otherwise it is
 * the internal files directory. getFile and ensureDirectory create a directory before a File is
 * built inside it.
 */
package com.callenia.photo.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StorageUtils {

    private static String getStorageDir() {
        return isExternalStorageReady() ?
                StoragePaths.externalStorageDir + File.separator :
                StoragePaths.filesDir + File.separator;
    }

    public static boolean isExternalStorageReady() {
        // This check can create the external root, so it has a side effect. It is true only if the
        // storage is mounted and the directory exists or mkdirs succeeds.
        boolean isReady = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (isReady) {
            File dirStorage= new File(StoragePaths.externalStorageDir);
            if(!dirStorage.exists())
            {
                isReady = dirStorage.mkdirs();
            }
        }

        return isReady;
    }

    public  static File getFile(String dirName, String fileName) {
        return new File(ensureDirectory(dirName), fileName);
    }

    public static String ensureDirectory(String dirName) {
        // A null or empty name yields "" and creates nothing.
        if (TextUtils.isEmpty(dirName)) {
            return "";
        }

        File dirFile = new File(dirName);

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        return dirName;
    }

    public static final class StoragePaths {
        private static final String externalStorageDir = Environment
                .getExternalStorageDirectory().getAbsolutePath();
        private static final String filesDir = AppContext.getContext().getFilesDir()
                .getAbsolutePath();
        private static final String packageName = AppContext.getContext().getPackageName();

        /**
         * This reads externalStorageDir and filesDir, which must stay declared above it, because
         * static fields initialize in text order and would still be null here. The
         * external-or-internal choice is fixed the first time StoragePaths is used.
         */
        public static final String testDir = getStorageDir()
                + "test/";

        /**
         * For example, external root E and package P give E/test/P/pic/.
         */
        public static final String picDir = testDir
                + packageName + "/pic" + File.separator;
    }


}
