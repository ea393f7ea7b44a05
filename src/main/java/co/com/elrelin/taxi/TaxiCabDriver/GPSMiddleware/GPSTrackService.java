package co.com.elrelin.taxi.TaxiCabDriver.GPSMiddleware;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import co.com.elrelin.taxi.TaxiCabDriver.GoogleMapsTools;
import co.com.elrelin.taxi.TaxiCabDriver.common.DriverState;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.TripState;
import co.com.elrelin.taxi.TaxiCabDriver.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.CommandEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.ServiceEvents;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Trip;

import de.greenrobot.event.EventBus;

/**
 * Tracks the vehicle with GPS updates. Each fix is kept in the session and posted on the bus for
 * the map, and, while the driver is available, for the server. A repeating alarm fires
 * AlarmReceiver, which starts this service again if it is gone.
 */
public class GPSTrackService extends Service implements LocationListener {

    /**
     * A fix at most every second, even while standing still, since the minimum distance is 0.
     */
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0;
    /**
     * The watchdog alarm fires every minute.
     */
    private static final long ALARM_INTERVAL_MS = 60000;

    /**
     * The last fix received, or null before the first one.
     */
    private static Location currentLocation;
    /**
     * Whether the pickup route was asked for the trip with etaTripId.
     */
    private static boolean etaRequested;
    /**
     * Meaningful only while etaRequested is true.
     */
    private static int etaTripId;

    private LocationManager mLocationManager;
    private PendingIntent mAlarmIntent;
    private boolean mTracking;
    private boolean mSendToServer;

    /**
     * @return the last fix; a location at latitude and longitude 0 when there is none yet
     */
    public static Location getCurrentFusedLocation() {
        // A fresh object on each call; it is not stored.
        if (currentLocation == null) {
            return new Location(LocationManager.GPS_PROVIDER);
        }
        return currentLocation;
    }

    /**
     * Makes the next fix ask the pickup route again, for a newly assigned trip.
     */
    public static void restartEta() {
        etaRequested = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Positions go to the server while the driver is available; the map confirms it with
        // CommandEvents.SendToServer.
        mSendToServer = Session.getCurrentDriverState() == DriverState.AVAILABLE;
        // Registered once per instance and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on every start, also each time the alarm fires; tracking and the alarm are set once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every alarm restarts the service through here, so without the guard updates would be
        // requested again on each one.
        if (!mTracking) {
            startTracking();
        }
        // Null on the first start of each instance, so a recreated service sets the alarm again.
        // The same request code and intent give an equal PendingIntent, so the new alarm replaces
        // the old one instead of adding a second.
        if (mAlarmIntent == null) {
            mAlarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Wakes the device; the first alarm fires one interval after now.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + ALARM_INTERVAL_MS, ALARM_INTERVAL_MS, mAlarmIntent);
        }
        // The system recreates the service after killing it; the intent may then be null, and it
        // is not read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopTracking();
        if (mAlarmIntent != null) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(mAlarmIntent);
            mAlarmIntent = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @EventBusHook
    public void onEventMainThread(CommandEvents.RequestStartStop event) {
        if (event.start) {
            if (!mTracking) {
                startTracking();
            }
        } else {
            stopTracking();
        }
    }

    @EventBusHook
    public void onEvent(CommandEvents.SendToServer event) {
        mSendToServer = event.start;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Must run before currentLocation is overwritten; on the first fix the previous location
        // is null.
        Session.setPreviousLocationInfo(currentLocation);
        Session.setCurrentLocationInfo(location);
        currentLocation = location;

        // Every fix reaches the map; the server gets it only while mSendToServer is set.
        EventBus.getDefault().post(new ServiceEvents.LocationUpdate(location));
        if (mSendToServer) {
            EventBus.getDefault().post(new ServiceEvents.LocationServerUpdate(location));
        }

        // The route to the pickup is asked once per assigned trip.
        Trip trip = Session.getCurrentTrip();
        // Asked again when the assigned trip changes id, or after restartEta for the same trip.
        if (trip != null && (TripState.ASSIGNED.name().equals(trip.getState()) || TripState.ARRIVED.name().equals(trip.getState()))
                && (!etaRequested || etaTripId != trip.getId())) {
            // Without pickup coordinates etaRequested stays false, so every later fix retries.
            if (trip.getClient() != null && trip.getClient().getPickUpLocation() != null && trip.getClient().getPickUpLocation().getCoordinates() != null
                    && !trip.getClient().getPickUpLocation().getCoordinates().isEmpty()) {
                etaRequested = true;
                etaTripId = trip.getId();
                GoogleMapsTools.getEta(trip.getClient().getPickUpLocation());
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void startTracking() {
        // Called on the main thread, so fixes arrive on its looper.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this);
        mTracking = true;
        Session.setStarted(true);
    }

    private void stopTracking() {
        // A second call does nothing.
        if (mTracking) {
            mLocationManager.removeUpdates(this);
            mTracking = false;
            Session.setStarted(false);
        }
    }
}
