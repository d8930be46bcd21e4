// Stand-in for MMKV (com.tencent.mmkv), whose native engine cannot load on the JVM: a key-value store
// with the same calls, written through to a properties file under the app's files dir.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class MMKV {
    private static File sRoot;
    private static MMKV sDefault;

    private final File mFile;
    private final Properties mValues = new Properties();

    private MMKV(File file) {
        mFile = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                mValues.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static synchronized String initialize(Context context) {
        sRoot = new File(context.getFilesDir(), "mmkv");
        sRoot.mkdirs();
        sDefault = null;
        return sRoot.getPath();
    }

    public static synchronized MMKV defaultMMKV() {
        // Before initialize, sRoot is null and the file lands under the working directory, unlike
        // MMKV, which throws until initialize has been called.
        if (sDefault == null) sDefault = new MMKV(new File(sRoot, "mmkv.default"));
        return sDefault;
    }

    public synchronized String getString(String key, String defaultValue) {
        return mValues.getProperty(key, defaultValue);
    }

    public boolean putString(String key, String value) {
        return put(key, value);
    }

    public synchronized int getInt(String key, int defaultValue) {
        String value = mValues.getProperty(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public boolean putInt(String key, int value) {
        return put(key, String.valueOf(value));
    }

    private synchronized boolean put(String key, String value) {
        if (value == null) mValues.remove(key);
        else mValues.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(mFile)) {
            mValues.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
