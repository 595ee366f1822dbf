/*
 * Overrides the API client's host so its requests go to a fixed tracker server.
 */
package cz.solledor.gpstrack.util;

import app.report.ApiClient;

public class CarsServerConfig extends ApiClient {
    @Override
    public String getHost() {
        return "tracker.example";
    }
}
