/*
 * Copies a SQLite file bundled in the app's assets into the app's databases directory, opens it,
 * and caches the open handle by file name. initManager must run first, because getManager returns
 * null until then. getDatabase returns a cached handle if there is one. Otherwise it copies the
 * asset when the stored city database version is below 2 or the file is missing, records version 2
 * after a good copy, then opens and caches the file. closeDatabase closes a handle and drops it
 * from the cache, so the next getDatabase opens the file again.
 */
package com.obdera.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.util.LogUtils;
import com.obdera.util.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class AssetsDatabaseManager {
    private final static String TAG = "AssetsDatabase";
    /**
     * Filled with the package name; for package com.obdera this gives
     * /data/data/com.obdera/databases.
     */
    private final static String DATABASES_DIR_FORMAT = "/data/data/%s/databases";

    private static AssetsDatabaseManager mInstance = null;

    /**
     * Open handles keyed by asset file name.
     */
    private Map<String, SQLiteDatabase> mDatabases = new HashMap<>();
    private Context mContext = null;

    private AssetsDatabaseManager(Context context) {
        mContext = context;
    }

    /**
     * Only the first context is kept; later calls change nothing.
     */
    public static void initManager(Context context) {
        if (mInstance == null)
            mInstance = new AssetsDatabaseManager(context);
    }

    public static AssetsDatabaseManager getManager() {
        return mInstance;
    }

    public SQLiteDatabase getDatabase(String name) {
        SQLiteDatabase db = null;
        // A cached handle is returned without checking the version or the file again.
        if (mDatabases.get(name) != null) {
            LogUtils.i(String.format("Return a database copy of %s", name));
            db = mDatabases.get(name);
        } else if (mContext != null) {
            LogUtils.i(String.format("Create database %s", name));
            String dirStr = getDatabaseDir();
            String path = getDatabasePath(name);
            File file = new File(path);
            // One stored version covers any name passed in; once it is 2 and the file exists, no
            // copy is made. An old file is deleted first so the copy starts from an empty file.
            if (SPUtils.getCityDBVersion(mContext) < 2 || !file.exists()) {
                if (file.exists())
                    file.delete();
                File dir = new File(dirStr);
                if ((!dir.exists()) && (!dir.mkdirs())) {
                    LogUtils.i("Create \"" + dirStr + "\" fail!");
                    // Failure gives null, with nothing cached, so a later call tries again.
                    return db;
                }

                if (copyAsset(name, path)) {
                    // The version is saved only after a copy that worked, so a failed copy is
                    // retried next time.
                    SPUtils.saveCityDBVersion(mContext, 2);
                } else {
                    LogUtils.i(String.format("Copy %s to %s fail!", name, path));
                    return db;
                }
            }

            // Opened read-write, since OPEN_READONLY is not set, and without localized collators.
            db = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            mDatabases.put(name, db);
        }
        return db;
    }

    private String getDatabaseDir() {
        return String.format(DATABASES_DIR_FORMAT,
                mContext.getApplicationInfo().packageName);
    }

    private String getDatabasePath(String name) {
        return getDatabaseDir() + "/" + name;
    }

    /**
     * 复制asserts目录下的db文件到设备中
     *
     * @param assetsName
     * @param path
     * @return
     */
    private boolean copyAsset(String assetsName, String path) {
        LogUtils.i("Copy " + assetsName + " to " + path);

        LogUtils.d("复制城市数据库开始时间：" + System.currentTimeMillis());

        InputStream is = null;
        OutputStream os = null;
        try {
            is = mContext.getAssets().open(assetsName);
            os = new FileOutputStream(path);
            // Copies in 1 KB chunks until read returns 0 or -1.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            // Closed and nulled here, so the finally block does not close them a second time.
            is.close();
            os.close();
            is = null;
            os = null;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A close failure also returns false, which replaces the true of a copy that
                // finished.
                return false;
            }
        }

        LogUtils.d("复制城市数据库结束时间：" + System.currentTimeMillis());

        return true;
    }

    public boolean closeDatabase(String name) {
        // false when that name is not open.
        if (mDatabases.get(name) != null) {
            SQLiteDatabase db = mDatabases.get(name);
            db.close();
            mDatabases.remove(name);
            return true;
        }
        return false;
    }
}
