package com.obdera.data;

import android.app.Activity;
import android.app.Application;

import com.obdera.db.AssetsDatabaseManager;
import com.obdera.db.dao.CityDao;

public class InitDataManager {

    private static InitDataManager instance;

    private CityDao cityDao = new CityDao();

    private Application application;

    /**
     * Only the first call keeps the activity's application. Later calls get the same instance back.
     */
    public static InitDataManager getInstance(Activity activity) {

        if (instance == null) {
            instance = new InitDataManager();
            instance.application = activity.getApplication();
        }

        return instance;
    }

    public void initData() {
        // The application context is used, so neither this nor the database manager holds on to
        // the activity.
        AssetsDatabaseManager.initManager(application);
        // 复制并打开城市数据库
        AssetsDatabaseManager.getManager().getDatabase("city.db");
    }

}
