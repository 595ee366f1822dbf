/*
 * Lazily creates one CarsServerConfig as the reporting host, turns reporting on, and builds the
 * error report URL from that host.
 */
package cz.solledor.gpstrack;

import app.report.ApiClient;

import cz.solledor.gpstrack.util.CarsServerConfig;

public class App extends app.core.base.App {

	private CarsServerConfig serverConfig;

	@Override
	public ApiClient getHost() {
		if (serverConfig == null)
			serverConfig = new CarsServerConfig();
		return serverConfig;
	}

	@Override
	public boolean isReportingEnabled() {
		return true;
	}

	@Override
	public String getErrorReportUrl() {
		return getHost().buildUrl("/cnt/mobile/androidError", true);
	}
}
