package software.torrozo.nebulous.application;

import support.BaseApplication;

import software.torrozo.nebulous.models.AppOpenManager;

public class MainApplication extends BaseApplication {
    /**
     * Stays null until onCreate runs, so read it only afterward.
     */
    public static AppOpenManager appOpenManager;
    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
