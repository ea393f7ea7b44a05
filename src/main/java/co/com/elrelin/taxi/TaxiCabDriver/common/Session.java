/*
 * Keeps the driver app's session state in static fields: the current trip, driver state, location
 * fixes, map view, chat, keys and assorted flags. Any activity, fragment or service reads and
 * writes the same values through static getters and setters, without locking. A few setters do
 * more than assign: setCurrentTrip and setPlate also persist through AppSettings, setStarted
 * stamps the start time, and setTotalTravelled counts legs. getCurrentFileName builds the track
 * file name from AppSettings options and may rewrite the stored name.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import co.com.elrelin.taxi.TaxiCabDriver.Chat;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Account;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Trip;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.MessageEvt;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UserSessionResp;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is used to retain information on the current logging session.
 *
 */
public class Session extends Application {

    /**
     * Written only through setCurrentTrip, which also saves a JSON copy to AppSettings.
     */
    private static Trip currentTrip;
    /**
     * Starts true, so a fresh process counts as authenticated until something sets it false.
     */
    private static boolean userAutenticated = true;
    private static boolean activeAutoLocation = true;
    private static UserSessionResp mUserSessionResp;
    /**
     * Starts as AVAILABLE; nothing in this class keeps it in step with isAvailable.
     */
    private static DriverState currentDriverState = DriverState.AVAILABLE;
    /**
     * One Chat is created when the class loads and there is no setter, so getChat returns that
     * same instance each time.
     */
    private static Chat mChat = new Chat();
    private static String currentCity;
    private static Account driverAccount = null;
    /**
     * Boxed, so it is null until setTripHistoryId is called.
     */
    private static Long tripHistoryId;
    private static boolean onHistoricalDetail;
    private static String plate;

    private static boolean showNotification;
    private static String currentFormattedFileName;
    private static boolean gpsEnabled;
    private static boolean towerEnabled;
    private static boolean isUsingGps;
    private static boolean isStarted;
    /**
     * Starts true and is separate from currentDriverState.
     */
    private static boolean isAvailable = true;
    private static boolean isStartedWidget;
    private static boolean isSinglePointMode = false;
    private static boolean isBound;
    private static boolean fragmentMapVisible;
    private static boolean waitingForLocation;
    private static boolean annotationMarked;
    /**
     * Starts true, so the first point recorded can open a new track segment.
     */
    private static boolean addNewTrackSegment = true;
    private static int satellites;
    private static int retryTimeout = 0;
    private static double totalTravelled;
    /**
     * Changed only by setTotalTravelled: reset to zero or incremented there.
     */
    private static int numLegs;
    private static long latestTimeStamp;
    /**
     * Milliseconds since the epoch, set only when setStarted(true) is called.
     */
    private static long startTimeStamp;
    private static long userStillSinceTimeStamp;
    private static float autoSendDelay;
    /**
     * Boxed and null until setCurrentZoom is called, so callers must handle null.
     */
    private static Float currentZoom;
    private static LatLng currentLocation;
    private static long serviceId;
    /**
     * Backing field for both the current and the last location accessors.
     */
    private static Location currentLocationInfo;
    private static Location previousLocationInfo;
    private static boolean fromLogout = false;
    private static String notificationMessage = "";
    private static String currentVersion;
    private static String currentFileName;
    private static String currentLanguaje;
    /**
     * Null until setSecondsService boxes a long into it.
     */
    private static Long SecondsService;
    private static String browserKey;
    private static String serverKey;
    private static String description = "";
    /**
     * Created once with no setter; callers add and remove entries through the map that
     * getRejectedTripMaps returns.
     */
    private static HashMap<Integer, Long> rejectedTripMaps = new HashMap<>();
    /**
     * These lists start empty, and their setters replace the whole list rather than copying items
     * into it.
     */
    private static List<LatLng> lines = new ArrayList<>();
    private static List<MessageEvt> messageClientList = new ArrayList<>();
    private static int tabLayout;
    private static Context context;
    /**
     * Boxed and null until setCurrentOrientation is called.
     */
    private static Integer currentOrientation;

    public static Chat getChat() {
        return mChat;
    }

    public static String getCurrentCity() {
        return currentCity;
    }

    public static void setCurrentCity(String currentCity) {
        Session.currentCity = currentCity;
    }

    /**
     * Returns the live map itself, so changes made by one caller are seen by all others.
     */
    public static HashMap<Integer, Long> getRejectedTripMaps() {
        return rejectedTripMaps;
    }

    public static DriverState getCurrentDriverState() {
        return currentDriverState;
    }

    public static void setCurrentDriverState(DriverState currentDriverState) {
        Session.currentDriverState = currentDriverState;
    }

    public static Float getCurrentZoom() {
        return currentZoom;
    }

    public static void setCurrentZoom(Float currentZoom) {
        Session.currentZoom = currentZoom;
    }

    public static LatLng getCurrentLocation() {
        return currentLocation;
    }

    public static void setCurrentLocation(LatLng currentLocation) {
        Session.currentLocation = currentLocation;
    }

    public static boolean isFragmentMapVisible() {
        return fragmentMapVisible;
    }

    public static void setFragmentMapVisible(boolean fragmentMapVisible) {
        Session.fragmentMapVisible = fragmentMapVisible;
    }

    public static long getServiceId() {
        return serviceId;
    }

    public static void setServiceId(long serviceId) {
        Session.serviceId = serviceId;
    }

    public static boolean isSinglePointMode() {
        return isSinglePointMode;
    }

    public static void setSinglePointMode(boolean singlePointMode) {
        isSinglePointMode = singlePointMode;
    }

    public static boolean isTowerEnabled() {
        return towerEnabled;
    }

    public static void setTowerEnabled(boolean towerEnabled) {
        Session.towerEnabled = towerEnabled;
    }

    public static boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public static void setGpsEnabled(boolean gpsEnabled) {
        Session.gpsEnabled = gpsEnabled;
    }

    public static boolean isStarted() {
        return isStarted;
    }

    /**
     * Only true stamps a new start time; passing false leaves the previous startTimeStamp in
     * place.
     */
    public static void setStarted(boolean isStarted) {
        Session.isStarted = isStarted;
        if (isStarted) {
            startTimeStamp = System.currentTimeMillis();
        }
    }

    public static boolean isUsingGps() {
        return isUsingGps;
    }

    public static void setUsingGps(boolean isUsingGps) {
        Session.isUsingGps = isUsingGps;
    }

    /**
     * With custom files enabled and a stored name, AppSettings formatting is applied. Otherwise
     * the stored name is returned, prefixed with the build serial when that option is on. Example:
     * serial ABC and name trip give ABC_trip.
     */
    public static String getCurrentFileName() {
        String fileName;
        if (AppSettings.shouldCreateCustomFile() && !Utilities.IsNullOrEmpty(currentFileName)) {
            fileName = Utilities.GetFormattedCustomFileName(currentFileName);
        } else {
            if (!Utilities.IsNullOrEmpty(currentFileName)) {
                if (AppSettings.shouldPrefixSerialToFileName()) {
                    // The contains check stops a second call from prefixing again, which would
                    // give ABC_ABC_trip.
                    if (!currentFileName.contains(Utilities.GetBuildSerial())) {
                        // Writes the prefixed name back to the field, so later reads and
                        // getCurrentFormattedFileName callers see the serial without calling this
                        // again.
                        currentFileName = Utilities.GetBuildSerial() + "_" + currentFileName;
                    }
                }
            }
            fileName = currentFileName;
        }
        return fileName;
    }

    public static void setCurrentFileName(String currentFileName) {
        Session.currentFileName = currentFileName;
    }


    public static int getSatelliteCount() {
        return satellites;
    }

    public static void setSatelliteCount(int satellites) {
        Session.satellites = satellites;
    }

    /**
     * Returns 0 when there is no fix yet, which hasValidLocation treats as no location.
     */
    public static double getCurrentLatitude() {
        return getCurrentLocationInfo() != null ? getCurrentLocationInfo().getLatitude() : 0;
    }


    public static double getPreviousLatitude() {
        Location loc = getPreviousLocationInfo();
        return loc != null ? loc.getLatitude() : 0;
    }

    public static double getPreviousLongitude() {
        Location loc = getPreviousLocationInfo();
        return loc != null ? loc.getLongitude() : 0;
    }

    public static double getTotalTravelled() {
        return totalTravelled;
    }

    /**
     * A total of zero resets the leg count; any other value counts one more leg. Example: passing
     * 0, then 120.5, then 250 leaves numLegs at 2 and totalTravelled at 250.
     */
    public static void setTotalTravelled(double totalTravelled) {
        if (totalTravelled == 0) {
            numLegs = 0;
        } else {
            numLegs++;
        }

        Session.totalTravelled = totalTravelled;
    }

    public static int getNumLegs() {
        return numLegs;
    }

    public static Location getPreviousLocationInfo() {
        return previousLocationInfo;
    }

    public static void setPreviousLocationInfo(Location previousLocationInfo) {
        Session.previousLocationInfo = previousLocationInfo;
    }

    /**
     * A fix at exactly latitude 0 or longitude 0 is treated as invalid, the same as having no fix.
     */
    public static boolean hasValidLocation() {
        return getCurrentLocationInfo() != null && getCurrentLatitude() != 0.0f && getCurrentLongitude() != 0.0f;
    }

    public static double getCurrentLongitude() {
        return getCurrentLocationInfo() != null ? getCurrentLocationInfo().getLongitude() : 0;
    }

    public static long getLatestTimeStamp() {
        return latestTimeStamp;
    }

    public static void setLatestTimeStamp(long latestTimeStamp) {
        Session.latestTimeStamp = latestTimeStamp;
    }

    public static long getStartTimeStamp() {
        return startTimeStamp;
    }

    public static boolean shouldAddNewTrackSegment() {
        return addNewTrackSegment;
    }

    public static void setAddNewTrackSegment(boolean addNewTrackSegment) {
        Session.addNewTrackSegment = addNewTrackSegment;
    }

    public static float getAutoSendDelay() {
        return autoSendDelay;
    }

    public static void setAutoSendDelay(float autoSendDelay) {
        Session.autoSendDelay = autoSendDelay;
    }

    public static Location getCurrentLocationInfo() {
        return currentLocationInfo;
    }

    public static void setCurrentLocationInfo(Location currentLocationInfo) {
        Session.currentLocationInfo = currentLocationInfo;
    }

    /**
     * Reads the same field as getCurrentLocationInfo.
     */
    public static Location getLastLocationInfo() {
        return currentLocationInfo;
    }

    public static void setLastLocationInfo(Location currentLocationInfo) {
    }

    public static boolean isBoundToService() {
        return isBound;
    }

    public static void setBoundToService(boolean isBound) {
        Session.isBound = isBound;
    }

    /**
     * Relies on description being non-null; it starts as an empty string and clearDescription
     * resets it to one.
     */
    public static boolean hasDescription() {
        return description.length() != 0;
    }

    public static String getDescription() {
        return description;
    }

    public static void setDescription(String newDescription) {
        description = newDescription;
    }

    public static void clearDescription() {
        description = "";
    }

    public static boolean isWaitingForLocation() {
        return waitingForLocation;
    }

    public static void setWaitingForLocation(boolean waitingForLocation) {
        Session.waitingForLocation = waitingForLocation;
    }

    public static boolean isAnnotationMarked() {
        return annotationMarked;
    }

    public static void setAnnotationMarked(boolean annotationMarked) {
        Session.annotationMarked = annotationMarked;
    }

    public static String getCurrentFormattedFileName() {
        return currentFormattedFileName;
    }

    public static void setCurrentFormattedFileName(String currentFormattedFileName) {
        Session.currentFormattedFileName = currentFormattedFileName;
    }

    public static long getUserStillSinceTimeStamp() {
        return userStillSinceTimeStamp;
    }

    public static void setUserStillSinceTimeStamp(long lastUserStillTimeStamp) {
        Session.userStillSinceTimeStamp = lastUserStillTimeStamp;
    }

    public static UserSessionResp getCurrentUserData() {
        return mUserSessionResp;
    }

    public static void setCurrentUserData(UserSessionResp data) {
        mUserSessionResp = data;
    }

    public static Trip getCurrentTrip() {
        return currentTrip;
    }

    /**
     * The trip is serialized with Gson and stored through AppSettings before the in-memory copy is
     * replaced, so the saved open trip matches what getCurrentTrip returns.
     */
    public static void setCurrentTrip(Trip currentTrip) {
        Gson gson = new Gson();
        String tripSet = gson.toJson(currentTrip);
        AppSettings.setTripOpen(tripSet);
        Session.currentTrip = currentTrip;
    }

    public static String getCurrentVersion() {
        return currentVersion;
    }

    public static void setCurrentVersion(String currentVersion) {
        Session.currentVersion = currentVersion;
    }

    public static Long getSecondsService() {
        return SecondsService;
    }

    public static void setSecondsService(long secondsService) {
        Session.SecondsService = secondsService;
    }

    public static String getBrowserKey() {
        return browserKey;
    }

    public static void setBrowserKey(String browserKey) {
        Session.browserKey = browserKey;
    }

    public static String getServerKey() {
        return serverKey;
    }

    public static void setServerKey(String serverKey) {
        Session.serverKey = serverKey;
    }

    public static boolean isActiveAutoLocation() {
        return activeAutoLocation;
    }

    public static void setActiveAutoLocation(boolean activeAutoLocation) {
        Session.activeAutoLocation = activeAutoLocation;
    }

    public static boolean isUserAutenticated() {
        return userAutenticated;
    }

    public static void setUserAutenticated(boolean userAutenticated) {
        Session.userAutenticated = userAutenticated;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        Session.context = context;
    }

    public static int getTabLayout() {
        return tabLayout;
    }

    public static void setTabLayout(int tabLayout) {
        Session.tabLayout = tabLayout;
    }

    /**
     * Returns the held list itself, so callers that add messages change the shared session list.
     */
    public static List<MessageEvt> getMessageClientList() {
        return messageClientList;
    }

    public static void setMessageClientList(List<MessageEvt> messageClientList) {
        Session.messageClientList = messageClientList;
    }

    public static List<LatLng> getLines() {
        return lines;
    }

    public static void setLines(List<LatLng> lines) {
        Session.lines = lines;
    }

    public static String getCurrentLanguaje() {
        return currentLanguaje;
    }

    public static void setCurrentLanguaje(String currentLanguaje) {
        Session.currentLanguaje = currentLanguaje;
    }

    public static boolean isFromLogout() {
        return fromLogout;
    }

    public static void setFromLogout(boolean logout) {
        Session.fromLogout = logout;
    }

    public static Long getTripHistoryId() {
        return tripHistoryId;
    }

    public static void setTripHistoryId(Long tripHistoryId) {
        Session.tripHistoryId = tripHistoryId;
    }

    public static boolean isOnHistoricalDetail() {
        return onHistoricalDetail;
    }

    public static void setOnHistoricalDetail(boolean onHistoricalDetail) {
        Session.onHistoricalDetail = onHistoricalDetail;
    }

    public static Account getDriverAccount() {
        return driverAccount;
    }

    public static void setDriverAccount(Account driverAccount) {
        Session.driverAccount = driverAccount;
    }

    public static boolean isShowNotification() {
        return showNotification;
    }

    public static void setShowNotification(boolean showNotification) {
        Session.showNotification = showNotification;
    }

    public static String getNotificationMessage() {
        return notificationMessage;
    }

    public static void setNotificationMessage(String notificationMessage) {
        Session.notificationMessage = notificationMessage;
    }

    public static boolean isAvailable() {
        return isAvailable;
    }

    public static void setIsAvailable(boolean isAvailable) {
        Session.isAvailable = isAvailable;
    }

    public static boolean isStartedWidget() {
        return isStartedWidget;
    }

    public static void setIsStartedWidget(boolean isStartedWidget) {
        Session.isStartedWidget = isStartedWidget;
    }

    /**
     * Unboxes currentOrientation, so setCurrentOrientation must run first; unboxing a null throws
     * NullPointerException.
     */
    public static int getCurrentOrientation() {
        return currentOrientation;
    }

    public static void setCurrentOrientation(int currentOrientation) {
        Session.currentOrientation = currentOrientation;
    }

    public static String getPlate() {
        return plate;
    }

    /**
     * Saves the plate through AppSettings as well as in memory.
     */
    public static void setPlate(String plate) {
        AppSettings.setVehiclePlate(plate);
        Session.plate = plate;
    }

}
