/*
 * Builds an AppOpenManager in onCreate and keeps it in a public static field for other code to
 * read.
 */
package software.torrozo.nebulous.application;

import android.app.Application;

import software.torrozo.nebulous.models.AppOpenManager;

public class MainApplication extends Application {
    public static AppOpenManager appOpenManager;
    @Override
    public void onCreate() {
        super.onCreate();
        // The field stays null until onCreate runs.
        appOpenManager = new AppOpenManager(this);
    }
}
