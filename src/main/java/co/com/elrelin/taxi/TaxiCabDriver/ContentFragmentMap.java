/*
 * Runs the driver's map screen and walks it through a trip: onCreateView binds the map, floating
 * buttons and state panels, and sends JSON requests over the shared web socket when the driver
 * taps something, while EventBus handlers react to socket replies, location fixes and other
 * screens. Nearly all view, marker and map references are static, so the static changeTripState
 * and updateMap can reach them from any handler; changeTripState swaps panels and the frame_state
 * child fragment per TripState, and updateMap moves the vehicle marker, route polyline and camera
 * on each fix. onCreateView must bind the views before changeTripState runs, because that method
 * takes its activity from frameMap's context, and mMap stays null until onMapReady. The fragment
 * registers with EventBus in onCreateView and onResume and unregisters in onPause, onStop and
 * onDestroy.
 */
package co.com.elrelin.taxi.TaxiCabDriver;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.com.elrelin.taxi.TaxiCabDriver.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabDriver.common.DriverState;
import co.com.elrelin.taxi.TaxiCabDriver.common.JsonWebSocketTranslator;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.TripState;
import co.com.elrelin.taxi.TaxiCabDriver.common.Utilities;
import co.com.elrelin.taxi.TaxiCabDriver.common.WhatsApp.Launcher;
import co.com.elrelin.taxi.TaxiCabDriver.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.CommandEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.DriverEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.ErrorEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.GoogleMapsEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.ServiceEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.TripStateEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.widget.Utils;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Location;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Trip;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverAccountInfoRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverCancelTripRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverFindOpenTripRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverGetOpenLiveServiceRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverLiveServiceStateUpdateRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverUpdateStateTripRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.PredefinedMessage;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketHelper;
import co.com.elrelin.taxi.TaxiCabDriver.tripState.ContentFragmentCancelTrip;
import co.com.elrelin.taxi.TaxiCabDriver.tripState.ContentFragmentDriverAssignedArrived;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentFragmentMap extends Fragment implements OnMapReadyCallback {
    private static final Logger tracer = LoggerFactory.getLogger(ContentFragmentMap.class.getSimpleName());
    /**
     * Each layout pass of changeTripState begins this shared transaction afresh. The CANCELLED and
     * default cases commit it directly, while ASSIGNED/ARRIVED begin and commit a second one, so a
     * pass that needs no fragment swap leaves the first transaction uncommitted.
     */
    private static FragmentTransaction FRAGMENT_TRANSACTION;
    /**
     * Set only in onMapReady and cleared in onDestroy. Location and trip events can arrive before
     * the asynchronous map callback, so the map calls in this class test it for null before
     * touching markers, polygons or the camera.
     */
    private static GoogleMap mMap;
    /**
     * Created in onMapReady, which first removes any earlier marker, or lazily by updateMap if a
     * fix arrives first. onDestroy nulls it so the next map gets a fresh marker instead of one
     * tied to the destroyed map.
     */
    private static Marker mVehicleMarker;
    /**
     * Pickup marker, created the first time an ASSIGNED or ARRIVED trip with pickup coordinates is
     * laid out. After that it is repositioned and toggled visible or hidden, never removed, until
     * onDestroy drops the reference.
     */
    private static Marker mClientMarker;
    /**
     * Destination marker, shown only while the trip is ON_BOARD and has destination coordinates;
     * other states hide it rather than remove it.
     */
    private static Marker mClientDestination;
    /**
     * Last camera position built for recentering, always zoom 17, tilt 0 and the bearing held in
     * totalBearing.
     */
    private static CameraPosition mCameraPosition;
    /**
     * Follow mode. When true, updateMap recenters the camera on every fix; when false, the camera
     * stays put, or fits the route if acceptTripFocusMap is set. The location button toggles it,
     * REQUEST, CANCELLED_CLIENT and the default trip state force it true, and accepting a trip,
     * ON_BOARD with a destination or resuming during ASSIGNED/ARRIVED force it false. Each change
     * is mirrored into Session.setActiveAutoLocation.
     */
    private static boolean mMoveCameraToCenter = true;
    /**
     * Counts updateMap calls made while the trip has pickup coordinates; updateCurrentRoute
     * refreshes the pickup marker on the tenth and resets to 0, so it stays within 0 to 10.
     */
    private static short mUpdateRouteCounter = 0;
    /**
     * Container for the trip-state child fragment (frame_state); changeTripState and the collapse
     * handler trade layout weight between it and frameMap.
     */
    private static FrameLayout frameLayout;
    private static FrameLayout frameMap;
    private static LinearLayout stateContentButton;
    private static LinearLayout assignedArrivedLayout;
    private static LinearLayout cancelButtonContainer;
    private static LinearLayout finishTripContent;
    private static Button btnOnTrip;
    /**
     * Reassigned from frameMap's context on every changeTripState call; the fee, passenger and
     * notification dialogs build on it, so they need changeTripState to have run once, which
     * onCreateView does.
     */
    static FragmentActivity activity;
    /**
     * Zone polygon from GoogleMapsTools.polygonOption, added at most once when an ASSIGNED or
     * ARRIVED trip lacks pickup coordinates, and removed and nulled when there is no trip to show.
     */
    private static Polygon polygonArea;
    private static Polyline routeDriver;
    /**
     * True while the verification-code dialog is waiting for a correct code; cleared on success or
     * when the operator button is chosen.
     */
    private static boolean isVerifiyingCode = false;
    private static FloatingActionButton floatingActionButton;
    private static FloatingActionButton mFloatBtnOpenChat = null;
    private static FloatingActionButton btnNavigation = null;

    /**
     * Doubles as a "dialog already open" flag: notification and client-cancel alerts are only
     * built while it is null, and their OK buttons, onCreateView and onResume set it back to null.
     */
    private static AlertDialog.Builder builder = null;
    private static FloatingActionButton locationButton;
    /**
     * Last nonzero bearing from the location service. Zero bearings are ignored in updateMap, so a
     * stopped vehicle keeps the camera's previous heading.
     */
    private static float totalBearing = 0.0F;
    /**
     * When true and follow mode is off, updateMap animates the camera to fit every point of
     * Session.getLines(); the location button and the reset states clear it.
     */
    private static boolean acceptTripFocusMap = false;
    private SupportMapFragment mapFragment;

    private Button availableButton, busyButton;


    /**
     * Builds the screen and starts its session work: binds views into the static fields, wires
     * every button, attaches or creates the map fragment, lays out the current trip state and
     * sends three socket requests (open trip, live-service state, and the start command posted on
     * the bus). Button handlers only send requests or post events; the resulting UI changes come
     * back through the EventBus handlers further down.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.content_fragment_map, container, false);
        // A fresh view drops any dialog reference left from an earlier view, so the next
        // notification or cancel alert is allowed to open.
        builder = null;
        // The layout may host the map as a child fragment; if it does not, one is created further
        // down and placed in frame_map.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // changeTripState's layout runnable only runs while this flag is true; onPause and
        // onDestroy set it back to false.
        Session.setFragmentMapVisible(true);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_state);
        frameMap = (FrameLayout) rootView.findViewById(R.id.frame_map);
        stateContentButton = (LinearLayout) rootView.findViewById(R.id.stateButtonContent);
        assignedArrivedLayout = (LinearLayout) rootView.findViewById(R.id.assignedArivedContent);
        cancelButtonContainer = (LinearLayout) rootView.findViewById(R.id.cancelButtonContainer);
        finishTripContent = (LinearLayout) rootView.findViewById(R.id.finishTripContent);
        // Registering before the requests below go out lets their replies, such as
        // driverfindOpenTrip and openLiveService, reach this fragment's handlers.
        RegisterEventBus();

        locationButton = (FloatingActionButton) rootView.findViewById(R.id.loc_button);

        locationButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffc900")));
        // On API levels 14 through 20 the tint is also applied through
        // setSupportBackgroundTintList, using a ColorStateList whose single empty state set
        // matches every view state, so the one color shows whether the button is pressed or not.
        if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15 || Build.VERSION.SDK_INT == 16 || Build.VERSION.SDK_INT == 17 || Build.VERSION.SDK_INT == 18 || Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 20) {
            ColorStateList csl = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#ffc900")});
            locationButton.requestLayout();
            locationButton.setSupportBackgroundTintList(csl);
        }


        // Each tap flips follow mode and recolors the button (#ffc900 when following, white when
        // not). It then jumps the camera to the current location at zoom 17 with the last bearing
        // whichever way the mode flipped, and clears acceptTripFocusMap so later fixes stop
        // fitting the route bounds.
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mMoveCameraToCenter = !mMoveCameraToCenter;
                locationButton.setBackgroundTintList(mMoveCameraToCenter ? ColorStateList.valueOf(Color.parseColor("#ffc900")) : ColorStateList.valueOf(Color.WHITE));
                locationButton.setBackgroundColor(mMoveCameraToCenter ? Color.parseColor("#ffc900") : Color.WHITE);


                if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15 || Build.VERSION.SDK_INT == 16 || Build.VERSION.SDK_INT == 17 || Build.VERSION.SDK_INT == 18 || Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 20) {
                    ColorStateList csl = new ColorStateList(new int[][]{new int[0]}, new int[]{mMoveCameraToCenter ? Color.parseColor("#ffc900") : Color.WHITE});
                    locationButton.setSupportBackgroundTintList(csl);
                    locationButton.requestLayout();

                }

                if (mMap != null) {
                    if (Session.getCurrentLocation() != null) {
                        if (mVehicleMarker != null) {
                            mVehicleMarker.setVisible(true);
                        }

                        // Tilt 0 and totalBearing keep the recentered camera pointing the way the
                        // vehicle last moved, not north.
                        mCameraPosition = new CameraPosition(Session.getCurrentLocation(), 17, 0,
                                totalBearing);
                        CameraUpdate cameraUpdate = CameraUpdateFactory
                                .newCameraPosition(mCameraPosition);
                        mMap.moveCamera(cameraUpdate);
                    }
                }
                acceptTripFocusMap = false;
                Session.setActiveAutoLocation(mMoveCameraToCenter);
            }
        });

        // No child map was found, so a new SupportMapFragment is placed in frame_map through this
        // fragment's own FragmentManager; mapFragment is then non-null for the getMapAsync call
        // below.
        if (mapFragment == null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mapFragment = SupportMapFragment.newInstance();
            ft.replace(R.id.frame_map, mapFragment).commit();
        }


        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.whatsapp_botton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Launcher.sendWhatsAppMessage(container.getContext(), AppSettings.getWhatsAppContactNumber());
            }
        });

        mFloatBtnOpenChat = (FloatingActionButton) rootView.findViewById(R.id.btn_open_chat);
        mFloatBtnOpenChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ChatActivity.class);
                startActivity(intent);

            }
        });

        btnNavigation = (FloatingActionButton) rootView.findViewById(R.id.btn_navigation);
        btnNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                // Picks the navigation target from the stored trip: the destination while
                // ON_BOARD, otherwise the pickup point. Coordinates are stored as [longitude,
                // latitude], so get(1) comes first; [-74.08, 4.60] becomes "4.6,-74.08". If no
                // coordinates exist the string stays empty and no intent starts.
                if (Session.getCurrentTrip() != null) {
                    String coordinateClient = "";
                    if (Session.getCurrentTrip().getState().equals(TripState.ON_BOARD.name())) {
                        if (Session.getCurrentTrip().getSearchQuery().getDestinationLocation() != null && Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates() != null) {
                            coordinateClient = Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates().get(1) + "," + Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates().get(0);
                        }
                    } else {
                        if (Session.getCurrentTrip().getClient().getPickUpLocation() != null && Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates() != null && !Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates().isEmpty()) {
                            coordinateClient = Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates().get(1) + "," + Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates().get(0);
                        }
                    }
                    if (coordinateClient != null && !coordinateClient.equals("")) {
                        // The google.navigation URI with the Maps package set opens turn-by-turn
                        // navigation straight to the "lat,lng" target.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + coordinateClient);

                        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Make the Intent explicit by setting the Google Maps package
                        mapIntent.setPackage("com.google.android.apps.maps");

                        startActivity(mapIntent);
                    }
                }
            }
        });
        // The map arrives later in onMapReady; until then mMap stays null and updateMap does
        // nothing to the map.
        mapFragment.getMapAsync(this);

        // Turn Location Service ON

        EventBus.getDefault().post(new CommandEvents.RequestStartStop(true));
        // Request driver opened trip
        DriverFindOpenTripRqst driverFindOpenTripRqst = new DriverFindOpenTripRqst();
        // The reply arrives as WebSocketEvents.driverfindOpenTrip and restores an unfinished trip.
        // The class name string tells the server which DTO to decode, and the same pattern is used
        // for every request in this class.
        driverFindOpenTripRqst.setMsgVer(1);
        driverFindOpenTripRqst.setSid(Session.getCurrentUserData().getSessionId());
        driverFindOpenTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverFindOpenTripRqst");

        String send = new Gson().toJson(driverFindOpenTripRqst);
        WebSocketHelper.getWebSocketFactory().sendMessage(send);

        btnOnTrip = (Button) rootView.findViewById(R.id.btnOnTrip);
        // Restores the panels for the trip already held in Session, or for REQUEST when there is
        // none. TripState.valueOf throws IllegalArgumentException if the stored state string is
        // not a constant name.
        changeTripState(Session.getCurrentTrip() != null ? TripState.valueOf(Session.getCurrentTrip().getState()) : TripState.REQUEST);


        // Local default until the live-service reply handled by onEventMainThread(openLiveService)
        // reports the server's state.
        AppSettings.setCurrentDriverState(DriverState.AVAILABLE);


        Button cancelButton = (Button) rootView.findViewById(R.id.btnCancelTrip);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only switches the screen to the cancel-reason panel through
                // onEvent(ChangStateTrip); nothing is sent until confirmCancelButton is tapped.
                EventBus.getDefault().post(new TripStateEvents.ChangStateTrip(TripState.CANCELLED));
            }
        });

        btnOnTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires a current trip in Session. ASSIGNED sends ARRIVED; ARRIVED sends or
                // prompts for ON_BOARD; other states do nothing. The label change is immediate,
                // but the stored state only moves when the server's updateStateTrip event comes
                // back.
                switch (TripState.valueOf(Session.getCurrentTrip().getState())) {
                    case ASSIGNED: {
                        btnOnTrip.setText(getString(R.string.ASSIGNED));
                        DriverUpdateStateTripRqst driverUpdateStateTripRqst = new DriverUpdateStateTripRqst();
                        driverUpdateStateTripRqst.setState(TripState.ARRIVED.name());
                        driverUpdateStateTripRqst.setMsgVer(1);
                        driverUpdateStateTripRqst.setTripId(Session.getCurrentTrip().getId());
                        driverUpdateStateTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                        driverUpdateStateTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverUpdateStateTripRqst");
                        String send = new Gson().toJson(driverUpdateStateTripRqst);
                        WebSocketHelper.getWebSocketFactory().sendMessage(send);
                        break;
                    }
                    // Four outcomes: code required for a named client opens the code dialog; any
                    // anonymous trip opens the passenger-data dialog; otherwise ON_BOARD is sent
                    // directly. Both dialogs send the same ON_BOARD request once their input
                    // passes.
                    case ARRIVED:
                        if (Session.getCurrentTrip().isNeededVerificationCode()) {
                            if (!Session.getCurrentTrip().getAnonymousTrip()) {
                                showPopupToValidateCode();
                            } else {
                                showPopUpAnonymousTrip(false);
                            }
                        } else {
                            if (Session.getCurrentTrip().getAnonymousTrip()) {
                                showPopUpAnonymousTrip(false);
                            } else {
                                btnOnTrip.setText(getString(R.string.ARRIVED));

                                DriverUpdateStateTripRqst driverUpdateStateTripRqst = new DriverUpdateStateTripRqst();
                                driverUpdateStateTripRqst.setState(TripState.ON_BOARD.name());
                                driverUpdateStateTripRqst.setMsgVer(1);
                                driverUpdateStateTripRqst.setTripId(Session.getCurrentTrip().getId());
                                driverUpdateStateTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                                driverUpdateStateTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverUpdateStateTripRqst");
                                String send = new Gson().toJson(driverUpdateStateTripRqst);
                                WebSocketHelper.getWebSocketFactory().sendMessage(send);

                            }
                        }
                        break;
                }
            }


        });

        //Button driver state

        availableButton = (Button) rootView.findViewById(R.id.btnAvailable);
        busyButton = (Button) rootView.findViewById(R.id.btnBusy);
        availableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Neither state button changes the UI itself. The server answers with
                // updateServiceState, which posts ChangStateService, and only then do
                // changeAvailable or changeBusy recolor the buttons.
                DriverLiveServiceStateUpdateRqst driverLiveServiceStateUpdateRqst = new DriverLiveServiceStateUpdateRqst();
                driverLiveServiceStateUpdateRqst.setState(DriverState.AVAILABLE.name());
                driverLiveServiceStateUpdateRqst.setMsgVer(1);
                driverLiveServiceStateUpdateRqst.setSid(Session.getCurrentUserData().getSessionId());
                driverLiveServiceStateUpdateRqst.setClassName("co.com.elrelin.taxi.dto.tracking.DriverLiveServiceStateUpdateRqst");

                String send = new Gson().toJson(driverLiveServiceStateUpdateRqst);
                WebSocketHelper.getWebSocketFactory().sendMessage(send);
            }
        });

        busyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DriverLiveServiceStateUpdateRqst driverLiveServiceStateUpdateRqst = new DriverLiveServiceStateUpdateRqst();
                driverLiveServiceStateUpdateRqst.setState(DriverState.BUSY.name());
                driverLiveServiceStateUpdateRqst.setMsgVer(1);
                driverLiveServiceStateUpdateRqst.setSid(Session.getCurrentUserData().getSessionId());
                driverLiveServiceStateUpdateRqst.setClassName("co.com.elrelin.taxi.dto.tracking.DriverLiveServiceStateUpdateRqst");

                String send = new Gson().toJson(driverLiveServiceStateUpdateRqst);

                WebSocketHelper.getWebSocketFactory().sendMessage(send);
            }
        });

        Button backButton = (Button) rootView.findViewById(R.id.btnCancel);
        Button confirmCancelButton = (Button) rootView.findViewById(R.id.btnAccept);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns from the cancel-reason panel to the assigned layout without contacting
                // the server; changeTripState also writes ASSIGNED back into the stored trip,
                // undoing the CANCELLED it wrote when the panel opened.
                EventBus.getDefault().post(new TripStateEvents.ChangStateTrip(TripState.ASSIGNED));
            }
        });


        //***************Listener button to send Cancelation trip********************************
        confirmCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends only when ContentFragmentCancelTrip has a non-null, non-empty selected
                // reason and a trip is current; otherwise the tap does nothing.
                if (ContentFragmentCancelTrip.SelectedOption != null) {
                    if (Session.getCurrentTrip() != null) {
                        if (!ContentFragmentCancelTrip.SelectedOption.equals("")) {
                            DriverCancelTripRqst driverCancelTripRqst = new DriverCancelTripRqst();

                            driverCancelTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverCancelTripRqst");
                            driverCancelTripRqst.setMsgVer(1);
                            driverCancelTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                            driverCancelTripRqst.setTripId(Session.getCurrentTrip().getId());
                            driverCancelTripRqst.setCause(ContentFragmentCancelTrip.SelectedOption);
                            driverCancelTripRqst.setNotes("");

                            Location location = new Location();
                            location.setType("Point");

                            List<Double> coordinateList = new ArrayList<>();
                            // Latitude is added first and longitude is then inserted at index 0,
                            // so the list ends as [longitude, latitude], the order the pickup
                            // coordinates use. For latitude 4.6 and longitude -74.08 it goes
                            // [4.6], then [-74.08, 4.6]. Each component falls back to the previous
                            // location info when the current fix is missing or exactly 0.0.
                            if (Session.getCurrentLocation() != null && Session.getCurrentLocation().latitude != 0.0) {
                                coordinateList.add(Session.getCurrentLocation().latitude);
                            } else {
                                coordinateList.add(Session.getPreviousLocationInfo().getLatitude());
                            }

                            if (Session.getCurrentLocation() != null && Session.getCurrentLocation().longitude != 0.0) {
                                coordinateList.add(0, Session.getCurrentLocation().longitude);
                            } else {
                                coordinateList.add(0, Session.getPreviousLocationInfo().getLongitude());
                            }


                            location.setCoordinates(coordinateList);
                            driverCancelTripRqst.setLocation(location);

                            String send = new Gson().toJson(driverCancelTripRqst);
                            System.out.println("se envia cancelacion");
                            // The server's answer arrives as driverCancelTrip, which either clears
                            // the trip or shows a "cannot cancel" toast.
                            WebSocketHelper.getWebSocketFactory().sendMessage(send);

                            // Client chat is turned off as soon as the cancel request is sent,
                            // before the server confirms it.
                            Session.getChat().setIsClientChatEnabled(false);
                        }
                    }
                }
            }
        });

        //Button finish trip
        Button finishButton = (Button) rootView.findViewById(R.id.btnFinishTrip);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Voucher trips must report taximeter points through showFeeDialog before DONE is
                // sent; any other or missing payment type finishes at once.
                if (Session.getCurrentTrip().getSearchQuery().getPaymentType() != null && Session.getCurrentTrip().getSearchQuery().getPaymentType().equals("VOUCHER")) {

                    showFeeDialog();

                } else {

                    DriverUpdateStateTripRqst driverUpdateStateTripRqst = new DriverUpdateStateTripRqst();
                    driverUpdateStateTripRqst.setState(TripState.DONE.name());
                    driverUpdateStateTripRqst.setMsgVer(1);
                    driverUpdateStateTripRqst.setTripId(Session.getCurrentTrip().getId());
                    driverUpdateStateTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                    driverUpdateStateTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverUpdateStateTripRqst");
                    String send = new Gson().toJson(driverUpdateStateTripRqst);
                    WebSocketHelper.getWebSocketFactory().sendMessage(send);
                }
            }

        });
        // The reply arrives as openLiveService and sets the Available/Busy buttons to the server's
        // view of the driver.
        if (Session.getCurrentUserData() != null) {// request to see how is the live service
            DriverGetOpenLiveServiceRqst driverGetOpenLiveService = new DriverGetOpenLiveServiceRqst();
            driverGetOpenLiveService.setMsgVer(1);
            driverGetOpenLiveService.setClassName("co.com.elrelin.taxi.dto.tracking.DriverGetOpenLiveServiceRqst");
            driverGetOpenLiveService.setSid(Session.getCurrentUserData().getSessionId());

            send = new Gson().toJson(driverGetOpenLiveService);
            WebSocketHelper.getWebSocketFactory().sendMessage(send);
        }

        return rootView;
    }

    /**
     * A service id of 0 means the server has no open live service, and nothing changes. A BUSY
     * state sets the busy look; any other state counts as available. The posted ChangStateService
     * also reaches this fragment, which stores the state in Session and repeats the same button
     * update.
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.openLiveService event) {

        if (event.obj.getService().getId() != 0) {
            if (event.obj.getService().getState().equals(DriverState.BUSY.name())) {
                Session.setIsAvailable(false);
                EventBus.getDefault().post(new DriverEvents.ChangStateService(DriverState.BUSY));
                changeBusy();
            } else {
                Session.setIsAvailable(true);
                EventBus.getDefault().post(new DriverEvents.ChangStateService(DriverState.AVAILABLE));
                changeAvailable();
            }
        }
        System.out.println("Estado2: " + event.obj.getService().getState());
    }

    /**
     * true gives the map and the state panel equal weights of 1.0; false gives the map 0.5 and the
     * state panel 1.5. TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the weights
     * apply in the LinearLayout parent.
     */
    @EventBusHook
    public void onEventMainThread(TripStateEvents.showCollapseTrip event) {

        if (event.state) {
            frameMap.setLayoutParams(new TableLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            frameLayout.setLayoutParams(new TableLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            frameLayout.requestLayout();
            frameMap.requestLayout();
        } else {
            frameMap.setLayoutParams(new TableLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
            frameLayout.setLayoutParams(new TableLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.5f));
            frameLayout.requestLayout();
            frameMap.requestLayout();

        }


    }

    /**
     * Builds the voucher dialog from three plain EditTexts: taximeter points and waiting minutes
     * capped at 9 characters, observations at 100. The dialog cannot be cancelled, and an invalid
     * taximeter value reopens a fresh copy, so the driver can only leave by sending valid points.
     */
    private void showFeeDialog() {

        final EditText taximeter = new EditText(activity);
        final EditText standbyTime = new EditText(activity);
        final EditText observations = new EditText(activity);


        taximeter.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        taximeter.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        observations.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);

        observations.setHint("Observaciones");
        taximeter.setHint("Taximetro (puntos)");
        standbyTime.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        standbyTime.setHint("Tiempo de espera (Mins)");
        standbyTime.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        LinearLayout ll = new LinearLayout(activity);
        observations.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        ll.setOrientation(LinearLayout.VERTICAL);

        ll.addView(taximeter);
        ll.addView(standbyTime);
        ll.addView(observations);


        builder = new AlertDialog.Builder(activity)
                .setTitle("Servicio con vale")
                .setView(ll)
                .setCancelable(false)
                .setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Input without a digit, such as a lone decimal point, asks again like an
                        // empty one.
                        if (taximeter.getText().toString().matches(".*[0-9].*") && Double.parseDouble(taximeter.getText().toString()) >= 1.0) {

                            //se envia el finalizar viaje con taximetro
                            //Finish trip
                            DriverUpdateStateTripRqst driverUpdateStateTripRqst = new DriverUpdateStateTripRqst();
                            driverUpdateStateTripRqst.setState(TripState.DONE.name());
                            driverUpdateStateTripRqst.setMsgVer(1);
                            driverUpdateStateTripRqst.setTripId(Session.getCurrentTrip().getId());
                            driverUpdateStateTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                            driverUpdateStateTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverUpdateStateTripRqst");


                            DriverUpdateStateTripRqst.Fee fee = new DriverUpdateStateTripRqst.Fee();
                            fee.setType(DriverUpdateStateTripRqst.Fee.Type.TAXIMETER.name());
                            double taximeterValue = Double.parseDouble(taximeter.getText().toString());
                            // Points are rounded to the nearest whole number with half rounding
                            // up: 12.5 becomes 13 and 12.4 becomes 12.
                            fee.setPoints((int) Math.round(taximeterValue));


                            DriverUpdateStateTripRqst.Fee feeTime = new DriverUpdateStateTripRqst.Fee();
                            feeTime.setType(DriverUpdateStateTripRqst.Fee.Type.STANDBY_TIME.name());
                            // Waiting time is optional; a fee for it is added only when the field
                            // holds a digit, and then it precedes the taximeter fee in the fees
                            // list.
                            if (standbyTime.getText().toString().matches(".*[0-9].*")) {
                                double standbyTimeValue = Double.parseDouble(standbyTime.getText().toString());
                                feeTime.setTime((int) Math.round(standbyTimeValue));
                                driverUpdateStateTripRqst.getFees().add(feeTime);
                            }


                            driverUpdateStateTripRqst.getFees().add(fee);
                            driverUpdateStateTripRqst.setVoucherObservations(observations.getText().toString());

                            String send = new Gson().toJson(driverUpdateStateTripRqst);
                            WebSocketHelper.getWebSocketFactory().sendMessage(send);

                            // Clearing the reference lets later notification alerts open, since
                            // they are only shown while builder is null.
                            builder = null;

                        } else {
                            showFeeDialog();
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * Runs on the posting thread, as EventBus onEvent methods do, so the poster must be on the UI
     * thread for these view changes. It only re-syncs the button colors with the current follow
     * mode and shows the vehicle marker; the camera is not moved.
     */
    @EventBusHook
    public void onEvent(GoogleMapsEvents.ActiveLocation event) {

        locationButton.setBackgroundTintList(mMoveCameraToCenter ? ColorStateList.valueOf(Color.parseColor("#ffc900")) : ColorStateList.valueOf(Color.WHITE));
        locationButton.setBackgroundColor(mMoveCameraToCenter ? Color.parseColor("#ffc900") : Color.WHITE);
        locationButton.requestLayout();
        if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15 || Build.VERSION.SDK_INT == 16 || Build.VERSION.SDK_INT == 17 || Build.VERSION.SDK_INT == 18 || Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 20) {
            ColorStateList csl = new ColorStateList(new int[][]{new int[0]}, new int[]{mMoveCameraToCenter ? Color.parseColor("#ffc900") : Color.WHITE});
            locationButton.setSupportBackgroundTintList(csl);
            locationButton.requestLayout();
        }


        if (mVehicleMarker != null) {
            mVehicleMarker.setVisible(true);
        }


    }

    /**
     * The flag is written only when Session reports a valid location.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (Session.hasValidLocation()) {
            outState.putBoolean("VerifiyingCode", isVerifiyingCode);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Reattaches after a pause: records orientation, re-registers with EventBus, rebuilds panels
     * if the map is flagged visible, shows any pending notification, and reapplies the
     * driver-state buttons.
     */
    @Override
    public void onResume() {
        Session.setCurrentOrientation(getResources().getConfiguration().orientation);
        // Resets the dialog flag so a notification pending from the background can be shown below.
        builder = null;
        super.onResume();
        System.out.println(getActivity().getRequestedOrientation());
        tracer.debug("onResume...");
        RegisterEventBus();

        if (Session.isFragmentMapVisible()) {
            changeTripState(Session.getCurrentTrip() != null ? TripState.valueOf(Session.getCurrentTrip().getState()) : TripState.REQUEST);
        }

        // The pending notification is shown once: the flag is cleared before the dialog opens, and
        // the sound plays even if another dialog blocks the alert.
        if (Session.isShowNotification()) {
            Utilities.PlayInstaCarNotification(activity);
            Session.setShowNotification(false);
            if (builder == null) {
                builder = new AlertDialog.Builder(activity)
                        .setTitle("Notificación")
                        .setMessage(Session.getNotificationMessage())
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                builder = null;
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }

        }

        // During ASSIGNED or ARRIVED the camera stops following and updateMap fits the route to
        // the pickup instead.
        if (Session.getCurrentTrip() != null && (Session.getCurrentTrip().getState().equals(TripState.ASSIGNED.name()) || Session.getCurrentTrip().getState().equals(TripState.ARRIVED.name()))) {

            mMoveCameraToCenter = false;
            acceptTripFocusMap = true;

        }

        switch (Session.getCurrentDriverState()) {
            case AVAILABLE:
                changeAvailable();
                break;
            case BUSY:
                changeBusy();
                break;
        }

        // This check runs last and always calls one of the two methods, so Session.isAvailable
        // decides the final button look; each call also posts SendToServer, so resuming can post
        // it twice.
        if (Session.isAvailable()) {
            changeAvailable();
        } else {
            changeBusy();
        }

    }


    /**
     * The markers and map belong to the map being destroyed, so their references are dropped;
     * onMapReady builds new ones for the next view.
     */
    @Override
    public void onDestroy() {
        Session.setFragmentMapVisible(false);


        UnregisterEventBus();
        super.onDestroy();

        mVehicleMarker = null;
        mClientMarker = null;
        mClientDestination = null;

        mMap = null;

    }

    /**
     * Marking the map invisible makes changeTripState skip its layout runnable while the fragment
     * is paused.
     */
    @Override
    public void onPause() {
        Session.setFragmentMapVisible(false);

        UnregisterEventBus();
        // Removing the polyline makes updateMap draw the route again after resume.
        if (routeDriver != null) {
            routeDriver.remove();
        }
        routeDriver = null;
        super.onPause();
    }

    /**
     * UnregisterEventBus checks isRegistered, so repeating it after onPause does nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        UnregisterEventBus();

    }


    /**
     * Posts two runnables through runOnUiThread; on the UI thread they run at once and in order,
     * otherwise they are queued in order. The first updates map overlays (pickup and destination
     * markers, zone polygon) and the trip button label; the second, only while the map is flagged
     * visible, writes tripState into the stored trip and rearranges panels, floating buttons and
     * the frame_state fragment. Needs frameMap bound, so onCreateView must have run, and its
     * context must be a FragmentActivity.
     */
    public static void changeTripState(final TripState tripState) {
        activity = (FragmentActivity) frameMap.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pickup marker is only for ASSIGNED and ARRIVED. Pickup coordinates are
                // [longitude, latitude], so get(1) is the latitude passed to LatLng.
                if (Session.getCurrentTrip() != null && (tripState.equals(TripState.ARRIVED) || tripState.equals(TripState.ASSIGNED))) {
                    if (Session.getCurrentTrip().getClient().getPickUpLocation() != null && Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates() != null && !Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates().isEmpty()) {
                        LatLng location = new LatLng(Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates().get(1), Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates().get(0));
                        if (mMap != null) {
                            if (mClientMarker == null) {
                                mClientMarker = mMap.addMarker(new MarkerOptions().position(location));
                                mClientMarker.setVisible(true);
                            } else {
                                mClientMarker.setVisible(true);
                                mClientMarker.setPosition(location);
                            }

                            mClientMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.user_marker));


                            // This reads the trip's stored state, which the second runnable has
                            // not yet overwritten, so it reflects the state before this change.
                            if (Session.getCurrentTrip().getSearchQuery().getDestinationLocation() != null && Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates() != null && !Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates().isEmpty() && Session.getCurrentTrip().getState().equals(TripState.ON_BOARD.name())) {
                                LatLng destLocation = new LatLng(Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates().get(1), Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates().get(0));


                                if (mClientDestination == null) {
                                    mClientDestination = mMap.addMarker(new MarkerOptions().position(destLocation));
                                    mClientMarker.setAnchor(10.0F, 10.0F);
                                    mClientDestination.setVisible(true);
                                } else {
                                    mClientDestination.setVisible(true);
                                    mClientDestination.setPosition(destLocation);
                                }

                                mClientDestination.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.arrived_user_marker));
                            } else {
                                if (mClientDestination != null) {
                                    mClientDestination.setVisible(false);
                                }
                            }

                        }
                    } else {
                        if (mMap != null) {

                            // Without pickup coordinates the service zone polygon is drawn
                            // instead, only once while polygonArea stays non-null.
                            if (polygonArea == null) {
                                polygonArea = mMap.addPolygon(GoogleMapsTools.polygonOption());
                                polygonArea.setFillColor(activity.getResources().getColor(R.color.polygonColor));
                                polygonArea.setStrokeColor(Color.TRANSPARENT);


                            }
                        }
                    }
                } else {
                    // An ON_BOARD trip with a destination leaves the overlays as they are; every
                    // other case hides the pickup marker and removes the zone polygon.
                    if (Session.getCurrentTrip() != null && Session.getCurrentTrip().getSearchQuery().getDestinationLocation() != null && Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates() != null && !Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates().isEmpty() && tripState.equals(TripState.ON_BOARD)) {
                    } else {
                        if (mMap != null) {
                            if (mClientMarker != null) {
                                mClientMarker.setVisible(false);
                            }
                            if (polygonArea != null) {
                                polygonArea.remove();
                                polygonArea = null;
                            }
                        }
                    }

                }

                //Text button trip state
                if (tripState == TripState.ARRIVED) {
                    btnOnTrip.setText(activity.getString(R.string.ARRIVED));
                } else if (tripState == TripState.ASSIGNED) {
                    btnOnTrip.setText(activity.getString(R.string.ASSIGNED));
                }
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped while paused or destroyed, since Session.setFragmentMapVisible(false)
                // runs in onPause and onDestroy; only onCreateView sets it back to true.
                if (Session.isFragmentMapVisible()) {


                    FRAGMENT_TRANSACTION = activity.getSupportFragmentManager().beginTransaction();
                    LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();

                    if (Session.getCurrentTrip() != null) {
                        System.out.println("estado: " + tripState.toString());
                        // The stored trip follows the UI state, so opening the cancel panel stores
                        // CANCELLED until the back button or a server reply changes it.
                        Session.getCurrentTrip().setState(tripState.toString());
                    }


                    switch (tripState) {
                        // Shows the assigned/arrived panel with the chat, navigation and location
                        // buttons, puts ContentFragmentDriverAssignedArrived in frame_state
                        // through a newly begun transaction, and gives the map and panel equal
                        // weight.
                        case ASSIGNED:
                        case ARRIVED:
                            locationButton.setVisibility(View.VISIBLE);
                            floatingActionButton.setVisibility(View.VISIBLE);
                            mFloatBtnOpenChat.setVisibility(View.VISIBLE);
                            btnNavigation.setVisibility(View.VISIBLE);
                            if (mClientDestination != null) {
                                mClientDestination.setVisible(false);
                            }

                            assignedArrivedLayout.setVisibility(View.VISIBLE);
                            stateContentButton.setVisibility(View.INVISIBLE);
                            cancelButtonContainer.setVisibility(View.INVISIBLE);
                            finishTripContent.setVisibility(View.INVISIBLE);
                            stateContentButton.requestLayout();
                            assignedArrivedLayout.requestLayout();
                            Fragment fragment = new ContentFragmentDriverAssignedArrived();
                            FRAGMENT_TRANSACTION = activity.getSupportFragmentManager().beginTransaction();
                            FRAGMENT_TRANSACTION.replace(R.id.frame_state, fragment).commit();
                            frameMap.setLayoutParams(new TableLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                            frameMap.setVisibility(View.VISIBLE);
                            frameMap.requestLayout();
                            frameLayout.setVisibility(View.VISIBLE);
                            frameLayout.setLayoutParams(new TableLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                            frameLayout.requestLayout();
                            //Open chat

                            if (Session.getCurrentTrip() != null && Session.getCurrentTrip().getPlatform().equals("INSTA-CAR-BOOKER - 2.2.2")) {
                                Session.getChat().setIsClientChatEnabled(true);
                                Session.getChat().getChatHistoryByChatType(PredefinedMessage.SenderType.CLIENT.ordinal()).clear();
                            }


                            break;
                        case ON_BOARD:

                            // Clearing the lines and the old polyline lets updateMap draw a fresh
                            // route once new lines are loaded, since it never rebuilds a polyline
                            // while lines stay non-empty.
                            Session.getLines().clear();
                            if (routeDriver != null) {
                                routeDriver.remove();
                                routeDriver = null;
                            }

                            // With a destination, GoogleMapsTools.getEta runs for it and the
                            // camera switches from following to fitting the route.
                            if (Session.getCurrentTrip().getSearchQuery().getDestinationLocation() != null && Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates() != null && !Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates().isEmpty()) {
                                GoogleMapsTools.getEta(Session.getCurrentTrip().getSearchQuery().getDestinationLocation());

                                mMoveCameraToCenter = false;
                                Session.setActiveAutoLocation(mMoveCameraToCenter);
                                acceptTripFocusMap = true;

                            }
                            locationButton.setVisibility(View.VISIBLE);
                            floatingActionButton.setVisibility(View.VISIBLE);
                            mFloatBtnOpenChat.setVisibility(View.INVISIBLE);
                            btnNavigation.setVisibility(View.VISIBLE);

                            if (mClientDestination != null) {
                                mClientDestination.setVisible(true);
                            }

                            // Overrides the VISIBLE set just above: navigation stays visible only
                            // when the destination and its coordinates exist. This case reads the
                            // trip directly, so a current trip is required.
                            btnNavigation.setVisibility((Session.getCurrentTrip().getSearchQuery().getDestinationLocation() != null && Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates() != null) ? View.VISIBLE : View.INVISIBLE);

                            Session.getMessageClientList().clear(); //se limpia el listado de los mensajes del cliente
                            Session.setSecondsService(0);
                            assignedArrivedLayout.setVisibility(View.INVISIBLE);
                            stateContentButton.setVisibility(View.INVISIBLE);
                            cancelButtonContainer.setVisibility(View.INVISIBLE);
                            finishTripContent.setVisibility(View.VISIBLE);

                            if (mClientMarker != null) {
                                mClientMarker.setVisible(false);
                            }

                            finishTripContent.requestLayout();

                            // Weight 0 with the state frame invisible leaves the finish-trip panel
                            // beside the map.
                            frameMap.setLayoutParams(new TableLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
                            frameMap.setVisibility(View.VISIBLE);
                            frameMap.requestLayout();
                            frameLayout.setVisibility(View.INVISIBLE);
                            frameLayout.requestLayout();

                            Session.getChat().setIsClientChatEnabled(false);

                            break;

                        // Hides every floating button and shows the cancel-reason fragment,
                        // committed through FRAGMENT_TRANSACTION, with the map hidden so the
                        // reasons fill the screen.
                        case CANCELLED:


                            locationButton.setVisibility(View.INVISIBLE);
                            floatingActionButton.setVisibility(View.INVISIBLE);
                            mFloatBtnOpenChat.setVisibility(View.INVISIBLE);
                            btnNavigation.setVisibility(View.INVISIBLE);
                            finishTripContent.setVisibility(View.INVISIBLE);
                            assignedArrivedLayout.setVisibility(View.INVISIBLE);
                            stateContentButton.setVisibility(View.INVISIBLE);
                            cancelButtonContainer.setVisibility(View.VISIBLE);

                            Fragment fragmentCancelTrip = new ContentFragmentCancelTrip();
                            FRAGMENT_TRANSACTION.replace(R.id.frame_state, fragmentCancelTrip).commit();

                            frameParams.height = (Utils.dpToPixels(509, activity.getResources()));
                            frameMap.setVisibility(View.INVISIBLE);
                            frameMap.requestLayout();
                            frameLayout.setVisibility(View.VISIBLE);
                            frameLayout.setLayoutParams(new TableLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
                            frameLayout.requestLayout();
                            break;
                        // Resets to follow mode like REQUEST, clears route, messages and timers,
                        // and tells the driver the client cancelled.
                        case CANCELLED_CLIENT:
                            mMoveCameraToCenter = true;

                            locationButton.setBackgroundTintList(mMoveCameraToCenter ? ColorStateList.valueOf(Color.parseColor("#ffc900")) : ColorStateList.valueOf(Color.WHITE));
                            locationButton.setBackgroundColor(mMoveCameraToCenter ? Color.parseColor("#ffc900") : Color.WHITE);


                            if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15 || Build.VERSION.SDK_INT == 16 || Build.VERSION.SDK_INT == 17 || Build.VERSION.SDK_INT == 18 || Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 20) {
                                ColorStateList csl = new ColorStateList(new int[][]{new int[0]}, new int[]{mMoveCameraToCenter ? Color.parseColor("#ffc900") : Color.WHITE});
                                locationButton.setSupportBackgroundTintList(csl);
                                locationButton.requestLayout();
                            }


                            if (mMap != null) {
                                if (Session.getCurrentLocation() != null) {
                                    if (mVehicleMarker != null) {
                                        mVehicleMarker.setVisible(true);
                                    }
                                    mCameraPosition = new CameraPosition(Session.getCurrentLocation(), 17, 0,
                                            totalBearing);

                                    CameraUpdate cameraUpdate = CameraUpdateFactory
                                            .newCameraPosition(mCameraPosition);
                                    mMap.moveCamera(cameraUpdate);

                                }
                            }

                            acceptTripFocusMap = false;

                            Session.setActiveAutoLocation(mMoveCameraToCenter);
                            locationButton.setVisibility(View.VISIBLE);
                            floatingActionButton.setVisibility(View.VISIBLE);
                            mFloatBtnOpenChat.setVisibility(View.INVISIBLE);
                            btnNavigation.setVisibility(View.INVISIBLE);
                            Session.getLines().clear();
                            if (mClientDestination != null) {
                                mClientDestination.setVisible(false);
                            }

                            Session.getMessageClientList().clear();
                            Session.setTabLayout(0);
                            Session.setSecondsService(0);

                            // The alert, the sound and the follow-up switch to REQUEST happen only
                            // while no other dialog holds builder. The nested changeTripState call
                            // queues or runs its own two runnables and sets the REQUEST panels.
                            if (builder == null) {
                                builder = new AlertDialog.Builder(activity)
                                        .setMessage("El cliente ha cancelado el servicio")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                builder = null;
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert);
                                builder.show();


                                Utilities.PlayInstaCarNotification(activity);
                                changeTripState(TripState.REQUEST);

                            }

                            Session.getChat().setIsClientChatEnabled(false);
                            break;

                        // Back to waiting for trips: follow mode on, camera recentered, route and
                        // client data cleared, and only the Available/Busy strip shown at 50 dp.
                        // The frame_state fragment is not replaced here.
                        case REQUEST:
                            mMoveCameraToCenter = true;
                            locationButton.setBackgroundTintList(mMoveCameraToCenter ? ColorStateList.valueOf(Color.parseColor("#ffc900")) : ColorStateList.valueOf(Color.WHITE));
                            locationButton.setBackgroundColor(mMoveCameraToCenter ? Color.parseColor("#ffc900") : Color.WHITE);


                            if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15 || Build.VERSION.SDK_INT == 16 || Build.VERSION.SDK_INT == 17 || Build.VERSION.SDK_INT == 18 || Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 20) {
                                ColorStateList csl = new ColorStateList(new int[][]{new int[0]}, new int[]{mMoveCameraToCenter ? Color.parseColor("#ffc900") : Color.WHITE});
                                locationButton.setSupportBackgroundTintList(csl);
                                locationButton.requestLayout();
                            }


                            // Recenters only when both the map and a current location exist;
                            // otherwise the next fix in updateMap recenters, since follow mode is
                            // now on.
                            if (mMap != null) {
                                if (Session.getCurrentLocation() != null) {
                                    if (mVehicleMarker != null) {
                                        mVehicleMarker.setVisible(true);
                                    }
                                    mCameraPosition = new CameraPosition(Session.getCurrentLocation(), 17, 0,
                                            totalBearing);

                                    CameraUpdate cameraUpdate = CameraUpdateFactory
                                            .newCameraPosition(mCameraPosition);
                                    mMap.moveCamera(cameraUpdate);

                                }

                            }

                            acceptTripFocusMap = false;

                            Session.setActiveAutoLocation(mMoveCameraToCenter);
                            locationButton.setVisibility(View.VISIBLE);
                            floatingActionButton.setVisibility(View.VISIBLE);
                            mFloatBtnOpenChat.setVisibility(View.INVISIBLE);
                            btnNavigation.setVisibility(View.INVISIBLE);
                            Session.getLines().clear();
                            if (mClientDestination != null) {
                                mClientDestination.setVisible(false);
                            }
                            Session.getMessageClientList().clear();
                            Session.setTabLayout(0);
                            assignedArrivedLayout.setVisibility(View.INVISIBLE);
                            stateContentButton.setVisibility(View.VISIBLE);
                            cancelButtonContainer.setVisibility(View.INVISIBLE);
                            finishTripContent.setVisibility(View.INVISIBLE);
                            stateContentButton.getLayoutParams().height = (Utils.dpToPixels(50, activity.getResources()));
                            stateContentButton.requestLayout();
                            assignedArrivedLayout.requestLayout();
                            frameLayout.setVisibility(View.INVISIBLE);

                            frameLayout.requestLayout();
                            frameMap.setLayoutParams(new TableLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
                            frameMap.setVisibility(View.VISIBLE);
                            frameMap.requestLayout();
                            Session.setSecondsService(0);

                            break;

                        // Covers every other state, DONE included: it resets like REQUEST, also
                        // requests the driver's account info, puts
                        // ContentFragmentDriverAssignedArrived back into frame_state and sets the
                        // state frame to GONE rather than INVISIBLE.
                        default:
                            mMoveCameraToCenter = true;
                            locationButton.setBackgroundTintList(mMoveCameraToCenter ? ColorStateList.valueOf(Color.parseColor("#ffc900")) : ColorStateList.valueOf(Color.WHITE));
                            locationButton.setBackgroundColor(mMoveCameraToCenter ? Color.parseColor("#ffc900") : Color.WHITE);


                            if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15 || Build.VERSION.SDK_INT == 16 || Build.VERSION.SDK_INT == 17 || Build.VERSION.SDK_INT == 18 || Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 20) {
                                ColorStateList csl = new ColorStateList(new int[][]{new int[0]}, new int[]{mMoveCameraToCenter ? Color.parseColor("#ffc900") : Color.WHITE});
                                locationButton.setSupportBackgroundTintList(csl);
                                locationButton.requestLayout();
                            }


                            if (mMap != null) {
                                if (Session.getCurrentLocation() != null) {
                                    if (mVehicleMarker != null) {
                                        mVehicleMarker.setVisible(true);
                                    }
                                    mCameraPosition = new CameraPosition(Session.getCurrentLocation(), 17, 0,
                                            totalBearing);

                                    CameraUpdate cameraUpdate = CameraUpdateFactory
                                            .newCameraPosition(mCameraPosition);
                                    mMap.moveCamera(cameraUpdate);

                                }

                            }

                            acceptTripFocusMap = false;

                            Session.setActiveAutoLocation(mMoveCameraToCenter);

                            floatingActionButton.setVisibility(View.VISIBLE);
                            if (Session.getCurrentUserData() != null) {
                                DriverAccountInfoRqst driverAccountInfoRqst = new DriverAccountInfoRqst();
                                driverAccountInfoRqst.setSid(Session.getCurrentUserData().getSessionId());
                                driverAccountInfoRqst.setMsgVer(1);
                                driverAccountInfoRqst.setClassName("co.com.elrelin.taxi.dto.accountmgr.DriverAccountInfoRqst");
                                String send = new Gson().toJson(driverAccountInfoRqst);
                                WebSocketHelper.getWebSocketFactory().sendMessage(send);
                            }

                            mFloatBtnOpenChat.setVisibility(View.INVISIBLE);
                            btnNavigation.setVisibility(View.INVISIBLE);
                            Session.getLines().clear();
                            if (mClientDestination != null) {
                                mClientDestination.setVisible(false);
                            }
                            Session.getMessageClientList().clear();
                            Session.setTabLayout(0);
                            Session.setSecondsService(0);
                            assignedArrivedLayout.setVisibility(View.INVISIBLE);
                            stateContentButton.setVisibility(View.VISIBLE);
                            cancelButtonContainer.setVisibility(View.INVISIBLE);
                            finishTripContent.setVisibility(View.INVISIBLE);
                            stateContentButton.getLayoutParams().height = (Utils.dpToPixels(50, activity.getResources()));
                            stateContentButton.requestLayout();
                            assignedArrivedLayout.requestLayout();

                            Fragment fragmentRequest = new ContentFragmentDriverAssignedArrived();
                            FRAGMENT_TRANSACTION.replace(R.id.frame_state, fragmentRequest).commit();
                            frameLayout.setVisibility(View.GONE);

                            frameLayout.requestLayout();
                            frameMap.setLayoutParams(new TableLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
                            frameMap.setVisibility(View.VISIBLE);
                            frameMap.requestLayout();
                            Session.getChat().setIsClientChatEnabled(false);
                            break;
                    }


                }
            }
        });
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.MessageReceivedEvt event) {
        // Sound always plays; the text shows in an alert only when no other dialog holds builder.
        // Clearing showNotification keeps onResume from popping up a stale notification
        // afterwards.
        if (event.obj.getSenderType() == 2) {//mensaje del operador

            Utilities.PlayInstaCarNotification(activity);
            Session.setShowNotification(false);
            if (builder == null) {
                builder = new AlertDialog.Builder(activity)
                        .setTitle("Notificación")
                        .setMessage(event.obj.getText())
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                builder = null;
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();


            }

        }

    }

    /**
     * An id of 0 means no open trip. A trip is restored only when its serviceId matches this
     * device's configured service id; its body comes from the JSON saved in
     * AppSettings.getTripOpen, with only the state taken from the reply.
     */
    @EventBusHook
    public void onEvent(WebSocketEvents.driverfindOpenTrip event) {
        if (event.obj.getTrip().getId() != 0) {
            String serviceId = event.obj.getTrip().getServiceId() + "";
            boolean isMyService = AppSettings.getServiceId().equals(serviceId);
            if (isMyService) {
                try {
                    //el viaje pendiente solo se carga de nuevo si este servicio es el dueño del viaje
                    Trip trip = (Trip) JsonWebSocketTranslator.decodeJson("co.com.elrelin.taxi.dto.persistent.Trip", new JSONObject(AppSettings.getTripOpen()));
                    trip.setState(event.obj.getTrip().getState());
                    // Called before the trip is stored in Session: off the UI thread the runnables
                    // are queued and see the new trip, but on the UI thread they run at once
                    // against the previous Session trip. Only JSONException is caught; an unknown
                    // state name from valueOf propagates.
                    changeTripState(TripState.valueOf(event.obj.getTrip().getState()));
                    Session.setCurrentTrip(trip);
                } catch (JSONException e) {
                    tracer.error("ContentFragmentMap.WebSocketEvents.driverfindOpenTrip", e);
                }
            }
        }
    }

    /**
     * A confirmed cancel clears the trip and returns to REQUEST. A refusal shows a long toast with
     * the text enlarged to 28, posted through a Handler on the main looper; the catch covers only
     * creating and posting that Handler, and its fallback posts a plain toast.
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.driverCancelTrip event) {

        if (event.obj.isCancelled()) {
            Session.setCurrentTrip(null);
            EventBus.getDefault().post(new TripStateEvents.ChangStateTrip(TripState.REQUEST));
        } else {
            try {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.msg_trip_cancel_not_possible, Toast.LENGTH_LONG);
                        ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).setTextSize(28);
                        toast.show();
                    }
                });
            } catch (Exception e1) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.msg_trip_cancel_not_possible, Toast.LENGTH_LONG).show();

                    }
                });
            }
        }
    }


    /**
     * Lays out the accepted trip's stored state first. If the client has a pickup location it then
     * stops following and sets acceptTripFocusMap, so the next fix fits the camera to the route.
     * The first line needs a current trip despite the null check after it.
     */
    @EventBusHook
    public void onEvent(TripStateEvents.AcceptTrip event) {
        changeTripState(TripState.valueOf(Session.getCurrentTrip().getState()));
        if(Session.getCurrentTrip() != null && Session.getCurrentTrip().getClient() != null && Session.getCurrentTrip().getClient().getPickUpLocation() != null) {
            mMoveCameraToCenter = false;
            Session.setActiveAutoLocation(mMoveCameraToCenter);
            acceptTripFocusMap = true;
        }


    }


    /**
     * Runs on the UI thread, so changeTripState's runnables run at once and store REQUEST in the
     * trip; the following line then overwrites that with DONE.
     */
    @EventBusHook
    public void onEventMainThread(ErrorEvents.TripNotFound event) {
        changeTripState(TripState.REQUEST);
        if (Session.getCurrentTrip() != null) {
            Session.getCurrentTrip().setState(TripState.DONE.name());
        }
    }

    /**
     * Central path for screen changes: the trip, cancel and back buttons and the socket handlers
     * post ChangStateTrip instead of calling changeTripState directly.
     */
    @EventBusHook
    public void onEvent(TripStateEvents.ChangStateTrip event) {
        changeTripState(event.state);
    }

    /**
     * updateMap runs before the new fix is stored, so during it Session.getCurrentLocation still
     * holds the previous position while the marker and camera use the new one.
     */
    @EventBusHook
    public void onEventMainThread(ServiceEvents.LocationUpdate event) {
        LatLng location = new LatLng(event.location.getLatitude(), event.location.getLongitude());
        updateMap(location, event.location.getBearing());
        Session.setCurrentLocation(location);
    }

    @EventBusHook
    public void onEventMainThread(GoogleMapsEvents.SendRoute event) {
    }

    /**
     * Marks the chat button with the yellow color resource and opens ChatActivity right away, so
     * each local message brings the chat screen up.
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.LocalMessageReceivedEvt event) {

        //El tiempo de recepción del mensaje local es el tiempo actual
        event.obj.setReceivedTime(System.currentTimeMillis());

        mFloatBtnOpenChat.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorYellow)));
        mFloatBtnOpenChat.requestLayout();


        Intent intent = new Intent(getContext(), ChatActivity.class);
        startActivity(intent);
    }

    /**
     * Guarded by isRegistered, so the repeat calls from onCreateView and onResume do not register
     * twice.
     */
    private void RegisterEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Any Throwable from unregistering is logged and swallowed so lifecycle callbacks continue.
     */
    private void UnregisterEventBus() {
        try {

            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Throwable t) {
            tracer.error("UnregisterEventBus", t);
        }
    }

    /**
     * Stores the map and, only if fine or coarse location permission is granted, sets up the
     * vehicle marker, restores the saved zoom, replays the last known fix, keeps the zoom in
     * Session, and applies the traffic setting. Without either permission mMap is kept but no
     * marker or listener is added.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            mMap = googleMap;
            mMap.getUiSettings().setAllGesturesEnabled(true);
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);

                // Replaces any marker left from an earlier map so just one vehicle marker exists.
                if (mVehicleMarker != null) {
                    mVehicleMarker.remove();
                }

                LatLng latLng;
                if (Session.getCurrentLocation() != null) {

                    latLng = Session.getCurrentLocation();

                } else {
                    // With no fix yet the marker starts at 0,0 until updateMap moves it.
                    latLng = new LatLng(0, 0);
                }

                // The camera moves only when a zoom was saved; otherwise the map keeps its default
                // view until a fix arrives.
                if (Session.getCurrentZoom() != null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Session.getCurrentZoom()));
                }

                mVehicleMarker = mMap.addMarker(new MarkerOptions().position(latLng));
                mVehicleMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.available_vehicle_marker));
                mVehicleMarker.setVisible(true);

                // Replays the previous location through updateMap so the marker, route and camera
                // reflect the last known position without waiting for a new fix; a 0.0 latitude
                // counts as no fix.
                if (Session.isStarted() && Session.getPreviousLocationInfo() != null && Session.getPreviousLocationInfo().getLatitude() != 0.0) {
                    updateMap(new LatLng(Session.getPreviousLocationInfo().getLatitude(), Session.getPreviousLocationInfo().getLongitude()), Session.getPreviousLocationInfo().getBearing());
                }

                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {

                        // Keeping the zoom in Session lets the next onMapReady restore the
                        // driver's zoom level.
                        if (Session.getCurrentZoom() == null) {
                            Session.setCurrentZoom(position.zoom);
                        } else {
                            if (position.zoom != Session.getCurrentZoom()) {
                                Session.setCurrentZoom(position.zoom);
                            }
                        }
                    }
                });

                // Traffic is shown only when the setting equals "AVAILABLE"; any other value turns
                // it off.
                if (AppSettings.getTraffic().equals("AVAILABLE")) {
                    googleMap.setTrafficEnabled(true);
                } else {
                    googleMap.setTrafficEnabled(false);
                }

                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(false);

                // Disable the default my-location layer
                googleMap.setMyLocationEnabled(false);
            }
        }
    }

    /**
     * Moves the marker linearly to location over 5000 ms, redrawing every 16 ms (about 313
     * frames). At 2500 ms t is 0.5, so the marker sits halfway between start and target. The
     * Handler binds to the calling thread's looper, so this must be called from a thread with one,
     * such as the UI thread.
     */
    public static void animateMarker(final Marker marker, final LatLng location) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final LatLng startLatLng = marker.getPosition();
        final double startRotation = marker.getRotation();
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / 5000);

                double lng = t * location.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * location.latitude + (1 - t) * startLatLng.latitude;

                marker.setPosition(new LatLng(lat, lng));

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Per-fix map update. It remembers the bearing, makes sure the vehicle marker exists, draws or
     * removes the route polyline, then either follows the vehicle, fits the route, or just moves
     * the marker. Finally it shows the destination marker while ON_BOARD and lets
     * updateCurrentRoute refresh the pickup marker. It does nothing to the map until onMapReady
     * has set mMap.
     */
    private static void updateMap(LatLng location, float bearing) {


        Session.setActiveAutoLocation(mMoveCameraToCenter);

        // A bearing of exactly 0 is treated as "no heading", so a stopped vehicle keeps the last
        // direction.
        if (bearing != 0) {
            totalBearing = bearing;
        }
        if (mMap != null) {
            if (mVehicleMarker == null) {
                mVehicleMarker = mMap.addMarker(new MarkerOptions().position(location));
                mVehicleMarker.setVisible(true);
                mVehicleMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.available_vehicle_marker));

            }


            mVehicleMarker.setVisible(true);

            if (Session.getLines() != null) {
                // The polyline is drawn once from the current lines and not rebuilt while they
                // stay non-empty. Changing the route requires clearing the lines, or removing
                // routeDriver and setting it to null as onPause and ON_BOARD do.
                if (!Session.getLines().isEmpty() && routeDriver == null) {
                    PolylineOptions routeOptions = new PolylineOptions();
                    routeOptions.addAll(Session.getLines());
                    routeDriver = mMap.addPolyline(routeOptions);
                    routeDriver.setColor(Color.BLUE);
                    routeDriver.setWidth(10);
                } else if (routeDriver != null && Session.getLines() != null) {
                    if (Session.getLines().isEmpty()) {
                        routeDriver.remove();
                        routeDriver = null;
                    }
                }
            }

            // Follow mode moves the marker and jumps the camera to zoom 17, tilt 0, facing
            // totalBearing.
            if (mMoveCameraToCenter) {

                mVehicleMarker.setVisible(true);
                mVehicleMarker.setPosition(location);


                mCameraPosition = new CameraPosition(location, 17, 0,
                        totalBearing);

                CameraUpdate cameraUpdate = CameraUpdateFactory
                        .newCameraPosition(mCameraPosition);
                mMap.moveCamera(cameraUpdate);


            } else {

                // Fit-route mode: the location button turns white to show follow is off, and the
                // camera animates to the bounds of every route point. The padding is 10% of the
                // map width, so 1080 px gives 108 px. The isEmpty check matters because
                // LatLngBounds.Builder.build throws when no point was included. The vehicle marker
                // is not moved in this branch.
                if (acceptTripFocusMap) {
                    locationButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    locationButton.setBackgroundColor(Color.WHITE);


                    if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15 || Build.VERSION.SDK_INT == 16 || Build.VERSION.SDK_INT == 17 || Build.VERSION.SDK_INT == 18 || Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 20) {
                        ColorStateList csl = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.WHITE});
                        locationButton.setSupportBackgroundTintList(csl);
                        locationButton.requestLayout();
                    }

                    if (!Session.getLines().isEmpty()) {
                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                        for (LatLng point : Session.getLines()) {
                            boundsBuilder.include(point);
                        }
                        LatLngBounds bounds = boundsBuilder.build();
                        int padding = (frameMap.getWidth() * 10) / 100;
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                        mMap.animateCamera(cu);
                    }
                } else {
                    if (mVehicleMarker != null && (!mMoveCameraToCenter)) {
                        mVehicleMarker.setVisible(true);
                        mVehicleMarker.setPosition(location);
                    }
                }
            }

            // The destination marker follows the trip's destination on every fix while ON_BOARD
            // and is hidden when the destination has no coordinates.
            if (Session.getCurrentTrip() != null && Session.getCurrentTrip().getState().equals(TripState.ON_BOARD.name()) && mMap != null) {

                if (Session.getCurrentTrip().getSearchQuery().getDestinationLocation() != null && Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates() != null && !Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates().isEmpty() && Session.getCurrentTrip().getState().equals(TripState.ON_BOARD.name())) {

                    if (mMap != null) {
                        LatLng destLocation = new LatLng(Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates().get(1), Session.getCurrentTrip().getSearchQuery().getDestinationLocation().getCoordinates().get(0));

                        if (mClientDestination == null) {
                            mClientDestination = mMap.addMarker(new MarkerOptions().position(destLocation));
                            mClientDestination.setVisible(true);
                        } else {
                            mClientDestination.setVisible(true);
                            mClientDestination.setPosition(destLocation);
                        }

                        mClientDestination.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.arrived_user_marker));
                    }
                } else {
                    if (mClientDestination != null) {
                        mClientDestination.setVisible(false);
                    }

                }
            }

            updateCurrentRoute();
        }
    }

    /**
     * Throttles pickup-marker refreshes: only every tenth call, while the trip has pickup
     * coordinates, is the marker repositioned for ASSIGNED/ARRIVED or hidden for other states; the
     * counter then restarts at 0. The stored state must be a valid TripState name for valueOf.
     */
    private static void updateCurrentRoute() {


        if (Session.getCurrentTrip() != null) {
            if (Session.getCurrentTrip().getClient().getPickUpLocation() != null && Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates() != null && !Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates().isEmpty()) {
                mUpdateRouteCounter++;
                if (mUpdateRouteCounter >= 10) {
                    if (Session.getCurrentTrip() != null) {
                        TripState tripState = TripState.valueOf(Session.getCurrentTrip().getState());
                        if (Session.getCurrentTrip() != null && (tripState.equals(TripState.ARRIVED) || tripState.equals(TripState.ASSIGNED))) {
                            LatLng location = new LatLng(Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates().get(1), Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates().get(0));

                            if (mMap != null) {
                                if (mClientMarker == null) {
                                    mClientMarker = mMap.addMarker(new MarkerOptions().position(location));
                                    mClientMarker.setVisible(true);
                                } else {
                                    mClientMarker.setVisible(true);
                                    mClientMarker.setPosition(location);
                                }

                                mClientMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.user_marker));
                            }


                        } else {
                            if (mMap != null) {
                                if (mClientMarker != null) {
                                    mClientMarker.setVisible(false);
                                }
                            }

                        }
                        mUpdateRouteCounter = 0;
                    }


                }
            }
        }


    }

    /**
     * Converts the server's state string into DriverState and re-posts it, so socket updates and
     * local changes share the ChangStateService handler; an unknown name makes valueOf throw.
     */
    @EventBusHook
    public void onEventMainThread(final WebSocketEvents.updateServiceState event) {
        EventBus.getDefault().post(new DriverEvents.ChangStateService(DriverState.valueOf(event.obj.getState())));
    }

    /**
     * Stores the new driver state in Session and restyles the buttons; states other than AVAILABLE
     * and BUSY are stored without any UI change.
     */
    @EventBusHook
    public void onEventMainThread(DriverEvents.ChangStateService event) {

        Session.setCurrentDriverState(event.state);

        switch (event.state) {
            case AVAILABLE:
                changeAvailable();
                break;

            case BUSY:
                changeBusy();
                break;
        }
    }

    /**
     * The active option is yellow with black text and disabled, and the other is black with white
     * text and enabled, so only the opposite state can be tapped. The state is saved in
     * AppSettings and SendToServer(true) is posted.
     */
    private void changeAvailable() {
        availableButton.getBackground().setColorFilter(null);
        availableButton.setBackgroundResource(R.color.colorYellow);
        availableButton.setTextColor(Color.BLACK);
        availableButton.setText(getString(R.string.AVAILABLE));
        availableButton.setEnabled(false);

        busyButton.getBackground().setColorFilter(null);
        busyButton.setBackgroundResource(R.color.colorBlack);
        busyButton.setTextColor(Color.WHITE);
        busyButton.setEnabled(true);

        AppSettings.setCurrentDriverState(DriverState.AVAILABLE);
        EventBus.getDefault().post(new CommandEvents.SendToServer(true));

    }

    /**
     * Mirror of changeAvailable: Busy becomes the disabled yellow option, and SendToServer(false)
     * is posted.
     */
    private void changeBusy() {
        availableButton.getBackground().setColorFilter(null);
        availableButton.setBackgroundResource(R.color.colorBlack);
        availableButton.setTextColor(Color.WHITE);
        availableButton.setText(getString(R.string.AVAILABLE));
        availableButton.setEnabled(true);

        busyButton.getBackground().setColorFilter(null);
        busyButton.setBackgroundResource(R.color.colorYellow);
        busyButton.setTextColor(Color.BLACK);
        busyButton.setEnabled(false);

        AppSettings.setCurrentDriverState(DriverState.BUSY);
        EventBus.getDefault().post(new CommandEvents.SendToServer(false));
    }

    /**
     * May arrive off the UI thread, so the work runs through runOnUiThread and is skipped when the
     * fragment is detached. The new state is stored before the switch. ASSIGNED and ARRIVED only
     * relabel the trip button, ON_BOARD and DONE post ChangStateTrip to rebuild the layout, and
     * other states are only stored. An unknown state name is logged by the catch.
     */
    @EventBusHook
    public void onEvent(final WebSocketEvents.updateStateTrip event) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Session.getCurrentTrip().setState(event.obj.getCurrentState());

                    try {
                        switch (TripState.valueOf(event.obj.getCurrentState())) {

                            case ASSIGNED:
                                btnOnTrip.setText(getString(R.string.ASSIGNED));
                                break;

                            case ARRIVED:
                                btnOnTrip.setText(getString(R.string.ARRIVED));
                                break;


                            case ON_BOARD:
                                EventBus.getDefault().post(new TripStateEvents.ChangStateTrip(TripState.ON_BOARD));
                                break;

                            case DONE:
                                EventBus.getDefault().post(new TripStateEvents.ChangStateTrip(TripState.DONE));
                                break;

                        }
                    } catch (Exception e) {
                        tracer.error("WebSocketEvents.updateStateTrip", e);
                    }
                }
            });
        }

    }

    /**
     * Asks the driver for the code needed to board the client. The input callback does nothing,
     * and the check runs in onPositive against the dialog's edit text. A wrong code opens a new
     * dialog, so the loop ends only on a match or when the operator button is chosen.
     */
    private void showPopupToValidateCode() {
        isVerifiyingCode = true;
        new MaterialDialog.Builder(getContext())
                .title(getString(R.string.msg_verification_code_title))
                .content(getString(R.string.msg_verification_code_content))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .positiveText(getString(R.string.accept))
                .neutralText(getString(R.string.wrd_operator))
                .input(getString(R.string.msg_verification_code), "",
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                            }
                        }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                // The verification code is the last two digits of the client's contact number
                String expectedCode = Session.getCurrentTrip().getClient().getContactNumber();
                // Example: a contact number "3001234567" gives the expected code "67". A contact
                // number shorter than two characters makes substring throw
                // StringIndexOutOfBoundsException.
                expectedCode = expectedCode.substring(expectedCode.length() - 2);
                if (dialog.getInputEditText().getText().toString().equals(expectedCode)) {
                    // Send Event to server when the user taxi is onboard
                    btnOnTrip.setText(getString(R.string.ARRIVED));

                    DriverUpdateStateTripRqst driverUpdateStateTripRqst = new DriverUpdateStateTripRqst();
                    driverUpdateStateTripRqst.setState(TripState.ON_BOARD.name());
                    driverUpdateStateTripRqst.setMsgVer(1);
                    driverUpdateStateTripRqst.setTripId(Session.getCurrentTrip().getId());
                    driverUpdateStateTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                    driverUpdateStateTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverUpdateStateTripRqst");
                    String send = new Gson().toJson(driverUpdateStateTripRqst);
                    WebSocketHelper.getWebSocketFactory().sendMessage(send);

                    Session.getCurrentTrip().setVerifiedCode(true);
                    isVerifiyingCode = false;
                    // The orientation is handed back to the sensor once the code step ends, here
                    // or through the operator button.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    isVerifiyingCode = true;
                    showPopupToValidateCode();

                }

            }
        }).onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Gives up on the code and contacts the operator through Launcher with the
                // configured number; no trip state is sent.
                isVerifiyingCode = false;
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                Launcher.sendWhatsAppMessage(getContext(), AppSettings.getWhatsAppContactNumber());
            }
        }).show();
    }

    /**
     * Collects the passenger's name and phone for an anonymous trip and sends ON_BOARD with them.
     * The code field (2 characters) is added and its length enforced only when needValidationCode
     * is true. The name (up to 100 characters) and number (up to 15) are not checked, so empty
     * values are sent as empty strings.
     */
    private void showPopUpAnonymousTrip(final boolean needValidationCode) {

        final EditText validationCode = new EditText(activity);
        final EditText contactName = new EditText(activity);
        final EditText contactNumber = new EditText(activity);


        validationCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        validationCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        contactNumber.setInputType(InputType.TYPE_CLASS_PHONE);

        contactNumber.setHint("Num. Telefono");
        validationCode.setHint("Cod. viaje");
        contactName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        contactName.setHint("Nombre");
        contactName.setInputType(InputType.TYPE_CLASS_TEXT);

        LinearLayout ll = new LinearLayout(activity);
        contactNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        ll.setOrientation(LinearLayout.VERTICAL);
        if (needValidationCode) {
            ll.addView(validationCode);
        }

        ll.addView(contactName);
        ll.addView(contactNumber);

        builder = new AlertDialog.Builder(activity)
                .setTitle("Ingrese datos pasajero")
                .setView(ll)
                .setCancelable(false)
                .setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A code that is not exactly two characters reopens a new dialog with the
                        // same setting instead of sending.
                        if (needValidationCode && validationCode.getText().toString().length() != 2) {
                            showPopUpAnonymousTrip(needValidationCode);
                        } else {
                            DriverUpdateStateTripRqst driverUpdateStateTripRqst = new DriverUpdateStateTripRqst();
                            driverUpdateStateTripRqst.setState(TripState.ON_BOARD.name());
                            driverUpdateStateTripRqst.setMsgVer(1);
                            driverUpdateStateTripRqst.setTripId(Session.getCurrentTrip().getId());
                            driverUpdateStateTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                            driverUpdateStateTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverUpdateStateTripRqst");
                            driverUpdateStateTripRqst.setPassengerContactNumber(contactNumber.getText().toString());
                            driverUpdateStateTripRqst.setPassengerName(contactName.getText().toString());
                            String send = new Gson().toJson(driverUpdateStateTripRqst);
                            WebSocketHelper.getWebSocketFactory().sendMessage(send);
                            // Frees the dialog flag so other alerts can open after the passenger
                            // data is sent.
                            builder = null;
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }


}
