/*
 * Stores the running Application in a static field during onCreate, so any code can reach a
 * Context through getContext, and then installs the crash handler with itself. getContext returns
 * null until onCreate has run.
 */
package app.core.base;

import android.app.Application;
import android.content.Context;

import app.error.handler.CrashHandler;
import app.report.ApiClient;

/**
 * Base application: keeps the process-wide context and installs the crash handler. Subclasses
 * supply the web client, whether crash reports are posted, and where to.
 */
public abstract class App extends Application {

    private static App instance;

    public static Context getContext() {
        return instance;
    }

    public abstract ApiClient getHost();

    public abstract boolean isReportingEnabled();

    public abstract String getErrorReportUrl();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before CrashHandler.install, so the context is already available while the
        // handler is being installed.
        instance = this;
        CrashHandler.install(this);
    }
}
