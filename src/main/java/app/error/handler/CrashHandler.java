package app.error.handler;

import app.core.base.App;
import app.report.CrashReporter;

/**
 * Process-wide handler for uncaught exceptions. It writes or sends a crash report, then hands the
 * crash to the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler defaultHandler;
	private final App config;

	private CrashHandler(App config) {
		this.config = config;
		// This is captured before install replaces it, so the earlier handler still runs after the
		// report.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static void install(App config) {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(config));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Errors are wrapped so the report is still made and the default handler still runs
		new CrashReporter(config).reportException(ex instanceof Exception ? (Exception) ex : new Exception(ex));
		defaultHandler.uncaughtException(thread, ex);
	}
}
