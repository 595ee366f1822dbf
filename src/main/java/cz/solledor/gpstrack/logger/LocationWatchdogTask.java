package cz.solledor.gpstrack.logger;

import android.location.Location;
import android.util.Log;

import java.util.Date;
import java.util.TimerTask;

import cz.solledor.gpstrack.database.model.LocationRecord;

/**
 * A timer task which will check if the GPS is producing updates and will fail the service if none are received in time.
 */
class LocationWatchdogTask extends TimerTask {

    /**
     * The task reads and writes the service's fields directly, so it must run against a live
     * service instance.
     */
    LocationWatchdogTask(GPSLoggerService service) {
        this.service = service;
    }

    final GPSLoggerService service;

    @Override
    public void run() {
        // check if the logging is running and the location services are available
        if (service.isLogging() && service.checkPlayServices()) {
            // if there has been no location for more than 1 hour, force an update from the current location
            if (service.lastLocation == null || service.lastLocation.getTime() + (1000 * 60 * 60) <= System.currentTimeMillis()) {
                // Cleared first, so a null result from getCurrentLocation leaves no stale fix and
                // the heartbeat check below fails.
                service.lastLocation = null;
                LocationRecord r = service.getCurrentLocation();
                if (r != null) {
                    service.onLocationChanged(r.getLocation());
                }
            }

            // let's combine the last received GPS position, and also the last position logged and get the newest one
            Location location = service.lastLocation;
            LocationRecord record = service.getCurrentLocation();
            if (record != null && location != null) {
                Location loc = record.getLocation();
                // The logged record only replaces the GPS fix when within twice radiusLimit of it
                // (radiusLimit 50 gives 100 m), and only when newer.
                if (location.distanceTo(loc) < 2.0F * service.radiusLimit) {
                    location = (loc.getTime() > location.getTime()) ? loc : location;
                }
            }

            // if the last received gps position has expired, the gps location stopped delivering updates
            if ((location == null) || (location.getTime() + service.heartbeatPeriod < new Date().getTime())) {

                // failing the GPS, setting the state then resume the logging
                Log.w(GPSLoggerService.logTag, "GPS system failed to produce a location during logging: " + location);
                service.state = 2;
                service.resumeLogging();
            }
        }
    }
}
