package prj.iyinghun.platform.sdk;

import android.app.Application;
import android.content.Context;

/**
 * The game's application (or its base): keeps the application context for the SDK's parts.
 */
public class YH_Application extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
