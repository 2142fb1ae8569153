package com.obdera.data;

import android.app.Activity;

import com.obdera.db.AssetsDatabaseManager;
import com.obdera.db.dao.CityDao;

public class InitDataManager {

    private static InitDataManager instance;

    private CityDao cityDao = new CityDao();

    private Activity activity;

    /**
     * Only the first call sets the activity. Later calls get the same instance back.
     */
    public static InitDataManager getInstance(Activity activity) {

        if (instance == null) {
            instance = new InitDataManager();
            instance.activity = activity;
        }

        return instance;
    }

    public void initData() {
        // The application context is used, so the database manager doesn't hold on to the
        // activity.
        AssetsDatabaseManager.initManager(activity.getApplication());
        // 复制并打开城市数据库
        AssetsDatabaseManager.getManager().getDatabase("city.db");
    }

}
