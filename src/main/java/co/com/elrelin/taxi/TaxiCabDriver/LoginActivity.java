/*
 * Signs a taxi driver in over a WebSocket and then brings the driver into an open live service
 * before opening MainActivity. attemptLogin checks the fields, stores the upper-cased login and a
 * hash of the password in AppSettings, sends the authentication message and starts a 10 s
 * countdown that hides the spinner. Replies arrive as EventBus events and form a chain. A session
 * reply triggers an open-live-service query, whose reply either opens MainActivity at once or asks
 * for the assigned vehicles. The vehicle reply creates a live service, directly for one vehicle or
 * through a plate picker for several, and its confirmation opens MainActivity. A parallel
 * open-trip query settles any trip left from another service, and the shared flag mResponseReceive
 * tells the countdown that a reply has ended the wait.
 */
package co.com.elrelin.taxi.TaxiCabDriver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.com.elrelin.taxi.TaxiCabDriver.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabDriver.common.CancelationCause;
import co.com.elrelin.taxi.TaxiCabDriver.common.HashTools;
import co.com.elrelin.taxi.TaxiCabDriver.common.JsonWebSocketTranslator;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.TripState;
import co.com.elrelin.taxi.TaxiCabDriver.common.WifiNetworkUtil;
import co.com.elrelin.taxi.TaxiCabDriver.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.ErrorEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WidgetTripEvents;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Trip;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Vehicle;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverCancelTripRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverCreateLiveServiceRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverFindOpenTripRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverGetAssignedVehiclesRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverGetOpenLiveServiceRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverUpdateStateTripRqst;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketFactory;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity {
    //Private Attributes
    private AutoCompleteTextView mEmailView;
    private Context applicationContext;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    private Button showPassword, hidePassword;
    /**
     * Time of the last back press that showed the exit toast, in milliseconds since the epoch; it
     * starts at 0, so the first press always shows the toast.
     */
    private long mLastBackPressTime;
    /**
     * Set to true by any handler that ends the wait for a login reply, and reset to false right
     * after the authentication message is sent; TimeOutCountdown polls it on each tick to hide the
     * spinner early.
     */
    private boolean mResponseReceive = false;
    /**
     * Created once in onCreate and started again by each login attempt that passes validation.
     */
    private TimeOutCountdown mCountDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The returned instance is not kept; every later send goes through
        // WebSocketHelper.getWebSocketFactory().
        WebSocketFactory.getInstance();
        setContentView(R.layout.activity_login);

        //layout's elements initializations

        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        applicationContext = getApplicationContext();
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setTextColor(Color.WHITE);

        //get the user credentials from settings (if exist)
        if (AppSettings.getUserLogin() != null && !AppSettings.getUserLogin().equals("")) {
            mEmailView.setText(AppSettings.getUserLogin());
        }

        //Sets an EditorAction Listener to the Password's input edittext
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the action id R.id.login or IME_NULL, which an Enter key reports, submits
                // the form; returning true marks the action as handled.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        System.out.println("llega login");
        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //get current version
                try {
                    // Only the button path records the app version in Session; submitting from the
                    // keyboard calls attemptLogin without it. If the package name is not found,
                    // the trace is printed and the login still goes ahead.
                    Session.setCurrentVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                attemptLogin();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        //Sets font color for the user text
        mEmailView.setTextColor(Color.WHITE);

        //show/hide password
        showPassword = (Button) findViewById(R.id.showPassword);
        hidePassword = (Button) findViewById(R.id.hidePassword);
        // Initial state: the password is masked and the hidePassword button is the one on screen.
        showPassword.setVisibility(View.INVISIBLE);
        hidePassword.setVisibility(View.VISIBLE);
        hidePassword.requestLayout();
        showPassword.requestLayout();

        // Each handler hides the tapped button, shows the other and sets the matching input type:
        // showPassword masks the text and hidePassword makes it readable. TYPE_CLASS_TEXT is kept
        // in both, so only the password variation changes.
        showPassword.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hidePassword.setVisibility(View.VISIBLE);
                showPassword.setVisibility(View.INVISIBLE);
                hidePassword.requestLayout();
                showPassword.requestLayout();
                mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mPasswordView.requestLayout();
            }
        });
        hidePassword.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hidePassword.setVisibility(View.INVISIBLE);
                showPassword.setVisibility(View.VISIBLE);
                hidePassword.requestLayout();
                showPassword.requestLayout();
                mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mPasswordView.requestLayout();
            }
        });

        TextView restorePasswordButton = (TextView) findViewById(R.id.restore_password);
        // The null check lets the screen work with a layout that has no restore-password link.
        if (restorePasswordButton != null) {
            restorePasswordButton.setTextColor(Color.parseColor("#F9F9F9"));
            restorePasswordButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mNextIntent = new Intent(LoginActivity.this, RestorePasswordActivity.class);
                    startActivity(mNextIntent);
                }
            });
        }

        //this countdown hides the progress view when the login process times out
        mCountDownTimer = new TimeOutCountdown(10000, 1000);
        //Register this activity as an Event Listener
        RegisterEventBus();
    }

    /**
     * Rregisters this Activity as an Event Listener
     */
    private void RegisterEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Removes this Activity as an Event Listener
     */
    private void UnregisterEventBus() {
        // Any failure is swallowed so onDestroy still reaches super.onDestroy; by this point
        // onPause has usually already unregistered the activity.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
        }
    }

    /**
     * Notifies that the user's session has been authenticated
     *
     * @param sessionData
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.ReceiveUserSession sessionData) {
        // Code 0 means the credentials were accepted; any other code is handled the same way as a
        // wrong password.
        if (sessionData.obj.getCode() == 0) {

            //saves the session data
            AppSettings.setUserLogin(mEmailView.getText().toString());
            AppSettings.setUserPassword(mPasswordView.getText().toString());
            DriverGetOpenLiveServiceRqst rqst = new DriverGetOpenLiveServiceRqst();
            rqst.setMsgVer(1);
            // Every request in this class carries msgVer 1, the session id and a class-name string
            // before Gson turns it into the JSON that is sent.
            rqst.setClassName("co.com.elrelin.taxi.dto.tracking.DriverGetOpenLiveServiceRqst");
            rqst.setSid(sessionData.obj.getSessionId());
            String json = new Gson().toJson(rqst);
            String jsonDataUser = new Gson().toJson(sessionData.obj);
            //saves the session data
            Session.setCurrentUserData(sessionData.obj);
            AppSettings.setAuthenticatedSID(sessionData.obj.getSessionId());
            AppSettings.setAuthenticatedUserSession(jsonDataUser);
            // The service start event is posted before the live-service query goes out. On success
            // mResponseReceive stays false, so the spinner stays up until a later handler sets it
            // or the countdown ends.
            EventBus.getDefault().post(new WidgetTripEvents.StartStopService(true));
            WebSocketHelper.getWebSocketFactory().sendMessage(json);
        } else {
            showProgress(false);
            mResponseReceive = true;
            mPasswordView.setError(getString(R.string.error_incorrect_password));
            mPasswordView.requestFocus();
        }
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.openLiveService event) {
        // The service id goes into Session before the open-trip query is sent, because that
        // query's reply handler compares trip service ids against it.
        Session.setServiceId(event.obj.getService().getId());
        DriverFindOpenTripRqst driverFindOpenTripRqst = new DriverFindOpenTripRqst();
        driverFindOpenTripRqst.setMsgVer(1);
        driverFindOpenTripRqst.setSid(Session.getCurrentUserData().getSessionId());
        driverFindOpenTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverFindOpenTripRqst");
        String json = new Gson().toJson(driverFindOpenTripRqst);

        // The open-trip query is sent whether or not a service is open;
        // onEvent(driverfindOpenTrip) handles its reply.
        WebSocketHelper.getWebSocketFactory().sendMessage(json);

        // A service id of 0 means no live service is open. A nonzero id records the vehicle plate
        // and goes straight to MainActivity; otherwise the driver's assigned vehicles are
        // requested so that a service can be created.
        if (event.obj.getService().getId() != 0) {
            Session.setPlate(event.obj.getService().getVehicle().getPlate());
            AppSettings.setServiceId("" + event.obj.getService().getId());

            //start the MainActivity
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // finish() removes the login screen, so going back from MainActivity does not return
            // here.
            finish();
        } else {
            //get assigned vehículos
            DriverGetAssignedVehiclesRqst rqst = new DriverGetAssignedVehiclesRqst();
            rqst.setMsgVer(1);
            rqst.setSid(Session.getCurrentUserData().getSessionId());
            rqst.setClassName("co.com.elrelin.taxi.dto.vehicle.DriverGetAssignedVehiclesRqst");
            json = new Gson().toJson(rqst);
            WebSocketHelper.getWebSocketFactory().sendMessage(json);
        }
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.createLiveService event) {
        // Final step of the chain: the newly created service's id is saved and MainActivity is
        // opened the same way as for an already open service.
        mResponseReceive = true;
        AppSettings.setServiceId("" + event.obj.getService().getId());
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus rejects registering the same subscriber twice; on the first resume onCreate has
        // already registered, so this check skips it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused the activity receives no events, so a reply that arrives in that window is
        // not delivered here.
        EventBus.getDefault().unregister(this);
    }

    @EventBusHook
    public void onEvent(WebSocketEvents.driverfindOpenTrip event) {
        if (event.obj.getTrip().getId() != 0) {
            // A trip tied to a service other than the one stored in Session is closed. An ON_BOARD
            // trip is marked DONE; a trip in any other state is cancelled with
            // DIFFERENT_TRIP_SERVICE, and the stored open trip is cleared.
            if (Session.getServiceId() != event.obj.getTrip().getServiceId()) {
                if (event.obj.getTrip().getState().equals(TripState.ON_BOARD.name())) {
                    DriverUpdateStateTripRqst driverUpdateStateTripRqst = new DriverUpdateStateTripRqst();
                    driverUpdateStateTripRqst.setState(TripState.DONE.name());
                    driverUpdateStateTripRqst.setMsgVer(1);
                    driverUpdateStateTripRqst.setTripId(event.obj.getTrip().getId());
                    driverUpdateStateTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                    driverUpdateStateTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverUpdateStateTripRqst");
                    String json = new Gson().toJson(driverUpdateStateTripRqst);
                    WebSocketHelper.getWebSocketFactory().sendMessage(json);
                } else {
                    DriverCancelTripRqst driverCancelTripRqst = new DriverCancelTripRqst();
                    driverCancelTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverCancelTripRqst");
                    driverCancelTripRqst.setMsgVer(1);
                    driverCancelTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                    driverCancelTripRqst.setTripId(event.obj.getTrip().getId());
                    driverCancelTripRqst.setCause(CancelationCause.DIFFERENT_TRIP_SERVICE.toString());
                    driverCancelTripRqst.setNotes("");

                    String json = new Gson().toJson(driverCancelTripRqst);
                    WebSocketHelper.getWebSocketFactory().sendMessage(json);

                    AppSettings.setTripOpen("");
                    Session.setCurrentTrip(null);
                }
            } else {
                try {
                    // For the same service, the trip saved in AppSettings as JSON is rebuilt,
                    // given the state the server reports and set as the current trip. If the
                    // stored text is not valid JSON, the exception is ignored and Session keeps
                    // its current trip.
                    Trip trip = (Trip) JsonWebSocketTranslator.decodeJson("co.com.elrelin.taxi.dto.persistent.Trip", new JSONObject(AppSettings.getTripOpen()));
                    trip.setState(event.obj.getTrip().getState());
                    Session.setCurrentTrip(trip);
                } catch (JSONException e) {

                }
            }
        }
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.driverGetAssignedVehicles event) {

        // A nonzero code, a null list or an empty list all end the wait with the no-vehicles
        // message.
        if (event.obj.getCode() == 0 && event.obj.getVehicleList() != null && !event.obj.getVehicleList().isEmpty()) {
            // With exactly one vehicle, the live service is created for it directly, without
            // checking isActive; every create request here sets the force flag.
            if (event.obj.getVehicleList().size() == 1) {
                Session.setPlate(event.obj.getVehicleList().get(0).getPlate());
                DriverCreateLiveServiceRqst rqst = new DriverCreateLiveServiceRqst();
                rqst.setClassName("co.com.elrelin.taxi.dto.tracking.DriverCreateLiveServiceRqst");
                rqst.setMsgVer(1);
                rqst.setForce(true);
                rqst.setSid(Session.getCurrentUserData().getSessionId());
                rqst.setVehicleId(event.obj.getVehicleList().get(0).getId());
                String json = new Gson().toJson(rqst);
                WebSocketHelper.getWebSocketFactory().sendMessage(json);
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only active vehicles are offered, keyed by plate. A duplicate plate
                        // keeps the last vehicle seen, and HashMap order sets the list order. For
                        // example, ABC123 active, XYZ789 inactive and DEF456 active give a
                        // two-item list.
                        final HashMap<String, Vehicle> vehicleHashMap = new HashMap<>();
                        for (Vehicle v : event.obj.getVehicleList()) {
                            if (v.isActive()) {
                                vehicleHashMap.put(v.getPlate(), v);
                            }
                        }
                        final CharSequence[] vehicles = vehicleHashMap.keySet().toArray(new String[vehicleHashMap.keySet().size()]);

                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                        dialogBuilder.setTitle("seleccione un vehículo");
                        dialogBuilder.setItems(vehicles, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                //Este método se invoca cuando se selecciona una opción del listado
                                String selectedText = vehicles[item].toString();  //Selected item in listview
                                DriverCreateLiveServiceRqst rqst = new DriverCreateLiveServiceRqst();
                                rqst.setClassName("co.com.elrelin.taxi.dto.tracking.DriverCreateLiveServiceRqst");
                                rqst.setMsgVer(1);
                                rqst.setForce(true);
                                rqst.setSid(Session.getCurrentUserData().getSessionId());
                                // The chosen label is a plate key of vehicleHashMap, so this
                                // lookup maps it back to the vehicle id; the createLiveService
                                // handler then completes the login.
                                rqst.setVehicleId(vehicleHashMap.get(selectedText).getId());
                                String json = new Gson().toJson(rqst);
                                WebSocketHelper.getWebSocketFactory().sendMessage(json);
                                Session.setPlate(vehicles[item].toString());
                            }
                        });
                        AlertDialog alertDialogObject = dialogBuilder.create();
                        alertDialogObject.show();
                    }
                });


            }
        } else {
            mResponseReceive = true;
            showClientMessage(getString(R.string.err_driver_whitout_vehicles));
        }
    }

    /**
     * This handles when the server notifies that the user's password is not valid
     *
     * @param event
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.UserPasswordNotValid event) {
        // Unlike showClientMessage, this hides the spinner at once instead of waiting for the next
        // countdown tick.
        showProgress(false);
        mResponseReceive = true;
        mPasswordView.setError(getString(R.string.error_incorrect_password));
        mPasswordView.requestFocus();
    }

    /**
     * This handles when the server notifies that the user's id in invalid
     *
     * @param event
     */
    @EventBusHook
    public void onEventMainThread(ErrorEvents.InvalidUser event) {
        // Handled like a wrong password, but with its own message.
        showProgress(false);
        mResponseReceive = true;
        mPasswordView.setError(getString(R.string.err_summary_2001));
        mPasswordView.requestFocus();
    }

    /**
     * This handles when the server notifies that the user is inactive
     *
     * @param event
     */
    @EventBusHook
    public void onEventMainThread(ErrorEvents.InactiveUser event) {
        showProgress(false);
        mResponseReceive = true;
        mPasswordView.setError(getString(R.string.err_summary_2002));
        mPasswordView.requestFocus();
    }

    /**
     * called when the back button is pressed
     */
    @Override
    public void onBackPressed() {
        // A press opens a new pair when the last recorded press is more than 4000 ms old. For
        // example, a press at t=10000 after one at t=7000 (3000 ms apart) finishes the activity,
        // while a press at t=12000 after one at t=7000 only shows the toast again.
        if (mLastBackPressTime < System.currentTimeMillis() - 4000) {
            Toast.makeText(this, R.string.BACK_PRESSED_MSG, Toast.LENGTH_LONG).show();
            mLastBackPressTime = System.currentTimeMillis();

        } else {
            finish();
        }
    }

    /**
     * Shows a message at client
     *
     * @param msg
     */
    private void showClientMessage(String msg) {
        // Marks the reply as received so the countdown hides the spinner on its next tick; the
        // message is always shown as the password field's error, whichever field it concerns.
        mResponseReceive = true;
        mPasswordView.setError(msg);
        mPasswordView.requestFocus();
    }

    /**
     * when the server notifies that an unexpected error occurred.
     *
     * @param event
     */
    @EventBusHook
    public void onEventMainThread(ErrorEvents.InternalServerError event) {
        // Each error handler from here on maps one server error event to its string resource
        // through showClientMessage.
        showClientMessage(getString(R.string.err_summary_1));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.MalformedRequest event) {
        showClientMessage(getString(R.string.err_summary_2));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.DeserializationFailed event) {
        showClientMessage(getString(R.string.err_summary_3));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.InternalNetworkError event) {
        showClientMessage(getString(R.string.err_summary_4));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.PersistanceOperationFailure event) {
        showClientMessage(getString(R.string.err_summary_5));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.EntityNotFound event) {
        showClientMessage(getString(R.string.err_summary_6));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.VehicleLocketEx event) {
        showClientMessage(getString(R.string.err_summary_4016));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.UserAlreadyLogged event) {
        showClientMessage(getString(R.string.err_summary_2003));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.MessageNotMarkedAsOperation event) {
        showClientMessage(getString(R.string.err_summary_2005));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.InvalidBusinessUnit event) {
        showClientMessage(getString(R.string.err_summary_2006));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.InactiveBusinessUnit event) {
        showClientMessage(getString(R.string.err_summary_2007));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.DtoValidationError event) {
        // This handler uses a detail string instead of a summary string, and several handlers
        // below do the same.
        showClientMessage(getString(R.string.err_detail_2008));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.InvalidUserIdentifier event) {
        showClientMessage(getString(R.string.err_summary_2009));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.PasswordBlockedByAttemps event) {
        showClientMessage(getString(R.string.err_summary_2010));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.OperationNotPermited event) {
        showClientMessage(getString(R.string.err_summary_2011));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.InvaliduserProfile event) {
        showClientMessage(getString(R.string.err_summary_2012));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.TripNotFound event) {
        showClientMessage(getString(R.string.err_summary_4001));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.TripAlreadyOpen event) {
        showClientMessage(getString(R.string.err_summary_4002));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.InvalidParameterFormat event) {
        showClientMessage(getString(R.string.err_summary_4003));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.ParamaterNotFound event) {
        showClientMessage(getString(R.string.err_summary_4004));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.DriveralreadyOpenLiveService event) {
        showClientMessage(getString(R.string.err_summary_4005));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.InvalidEnumValue event) {
        showClientMessage(getString(R.string.err_summary_4006));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.EnumValueNotAllowed event) {
        showClientMessage(getString(R.string.err_summary_4007));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.VehicleNotFound event) {
        showClientMessage(getString(R.string.err_summary_4008));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.VehicleNotAssignedToDriver event) {
        showClientMessage(getString(R.string.err_summary_4009));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.UserEmailAlreadyExist event) {
        showClientMessage(getString(R.string.err_detail_4010));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.UserNickNameAlreadyExist event) {
        showClientMessage(getString(R.string.err_detail_4011));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.LicensePlateAlreadyExist event) {
        showClientMessage(getString(R.string.err_detail_4012));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.UserMissingData event) {
        showClientMessage(getString(R.string.err_detail_2013));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.UserDocumentIdAlreadyExist event) {
        showClientMessage(getString(R.string.err_summary_4014));
    }

    @EventBusHook
    public void onEventMainThread(ErrorEvents.VehicleMissingData event) {
        showClientMessage(getString(R.string.err_detail_2014));
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from keeping a reference to the
        // destroyed activity.
        UnregisterEventBus();
        super.onDestroy();
    }

    public void showErrorMsg(final String msg) {
        try {
            // new Handler() binds to the calling thread's Looper, so the caller must be on a
            // thread that has one; the toast is then shown on that thread.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                    // Enlarges the text by taking the first child of the toast's default view as
                    // its TextView.
                    ViewGroup group = (ViewGroup) toast.getView();
                    TextView messageTextView = (TextView) group.getChildAt(0);
                    messageTextView.setTextSize(25);
                    toast.show();
                }
            });
        } catch (Exception e1) {
            // The catch covers only creating and posting the Handler; it posts a plain toast with
            // the same message.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Attempt to authenticate user to login.
     * If any error occurs, there are prompted error messages at the login form.
     */
    private void attemptLogin() {

        WifiNetworkUtil net = new WifiNetworkUtil(this);
        if (!net.isConnected(this)) {
            Toast.makeText(this, getText(R.string.NO_INTERNET_CONNECTION), Toast.LENGTH_LONG).show();
        } else {
            // Reset errors.
            mEmailView.setError(null);
            mPasswordView.setError(null);

            String email = mEmailView.getText().toString();
            String password = mPasswordView.getText().toString();
            // A password shorter than 6 characters, including an empty one, stops here with the
            // invalid-password message, and nothing is sent.
            if (mPasswordView.getText().toString().length() < 6) {
                showClientMessage(getString(R.string.error_invalid_password));

            } else {
                boolean cancel = false;
                View focusView = null;

                // Check if the user entered a password
                if (TextUtils.isEmpty(password)) {
                    mPasswordView.setError(getString(R.string.error_invalid_password));
                    focusView = mPasswordView;
                    cancel = true;
                }

                // Check if the user entered an email/user id
                if (TextUtils.isEmpty(email)) {
                    mEmailView.setError(getString(R.string.error_field_required));
                    focusView = mEmailView;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; don't attempt login and focus the first form field with an error.
                    focusView.requestFocus();
                } else {
                    // Show a progress spinner and send the login attempt.
                    showProgress(true);

                    //store user data in local storage

                    AppSettings.setUserSession(email.toUpperCase());
                    AppSettings.setCurrentFirtsStatus(HashTools.getHash(password));
                    //send the authentication message
                    WebSocketHelper.getWebSocketFactory().sendAuthenticationMessage();
                    // The flag is reset after the send. Reply handlers run on the main thread,
                    // which this method also runs on, so none of them can run between the send and
                    // this reset.
                    mResponseReceive = false;
                    mCountDownTimer.start();
                }
            }
        }
    }


    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On API 13 and later the views fade over the platform short animation time.
            // Visibility is set before the fade, so a view fading in is visible, and set again
            // when the fade ends to settle the final state.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    // sub Classes

    /**
     * Hides the progress UI when a response arrives or the login times out.
     */
    public class TimeOutCountdown extends CountDownTimer {
        public TimeOutCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs after the full 10 s whether or not a reply came, so a reply that never arrives
            // does not leave the spinner up.
            showProgress(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Polls the shared flag on each tick; once a handler has set it, the spinner is hidden
            // and cancel stops the timer, so onFinish does not run.
            if (mResponseReceive) {
                showProgress(false);
                this.cancel();
            }
        }
    }
}
