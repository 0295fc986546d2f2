/*
 * Holds one eagerly made instance. init registers the application object itself as the activity
 * lifecycle callbacks, so MyApplication receives every activity's lifecycle events.
 */
package util;

import com.obsanex.shinecloudapp.MyApplication;

/**
 * Description:应用启动时的初始化
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    /**
     * 注册应用的Activity生命周期回调，前后台切换的统计由它开关
     */
    public void init(MyApplication application) {
        application.registerActivityLifecycleCallbacks(application);
    }
}
