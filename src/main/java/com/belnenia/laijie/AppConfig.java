package com.belnenia.laijie;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * App paths, and the settings file that older versions of the app kept (user and cookie), read
 * once to move an old login over.
 */
public class AppConfig {
    /** 下载文件保存目录 */
    public static final String DEFAULT_SAVE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "laijie" + File.separator + "download" + File.separator;

    private static final String APP_CONFIG = "config";

    /**
     * @return the value kept under key by an older version, or null
     */
    public String get(String key) {
        return get().getProperty(key);
    }

    /**
     * The old settings; clear() also empties the file.
     */
    public Properties get() {
        final File file = new File(AppContext.getInstance().getDir(APP_CONFIG, 0), APP_CONFIG);
        Properties props = new Properties() {
            @Override
            public synchronized void clear() {
                super.clear();
                file.delete();
            }
        };
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException ignored) {
            }
        }
        return props;
    }
}
