/*
 * Shows a floating tray over other apps that lists incoming trip offers and lets the driver switch
 * between available and busy, while reacting to socket events about offers, trip acceptance, live
 * trip updates, driver state and chat. onCreate builds the window only when the map section is
 * visible, registers the service on the EventBus and starts a timer that drops offers 10 s old or
 * more. After one short delay it positions the tray with postOrder and animates it into place.
 * Touches and offer events open or close the tray by changing the window height and starting a new
 * TrayAnimationTimerTask, which eases the window toward its target on the main thread. Offer and
 * trip data live in the shared CrosscutingService singleton and in Session, which the list adapter
 * and the event handlers read and change.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common.widget;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import co.com.elrelin.taxi.TaxiCabDriver.ChatActivity;
import co.com.elrelin.taxi.TaxiCabDriver.GPSMiddleware.GPSTrackService;
import co.com.elrelin.taxi.TaxiCabDriver.MainActivity;
import co.com.elrelin.taxi.TaxiCabDriver.R;
import co.com.elrelin.taxi.TaxiCabDriver.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabDriver.common.DriverState;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.TripState;
import co.com.elrelin.taxi.TaxiCabDriver.common.Utilities;
import co.com.elrelin.taxi.TaxiCabDriver.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.DriverEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.TripStateEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Location;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Trip;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverAcceptTripRqst;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverLiveServiceStateUpdateRqst;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetTrip extends Service {

    /**
     * Set only in the map-visible branch of onCreate, so null means the tray window was never
     * built; onConfigurationChanged tests it before touching the layout.
     */
    private WindowManager mWindowManager;
    private RelativeLayout mRootLayout = null;
    private WindowManager.LayoutParams mRootLayoutParams;
    /**
     * Built when the service is constructed, which Android does on the main thread, so Runnables
     * posted here from the animation Timer thread change the window layout on the UI thread.
     */
    private Handler mAnimationHandler = new Handler();
    private TrayAnimationTimerTask mTrayTimerTask;
    private int mPrevDragY;
    private int mStartDragX;
    /**
     * Starts true; dragTray flips it, changeWidgetState sets it, and each new
     * TrayAnimationTimerTask reads it once to pick its horizontal target.
     */
    private boolean mIsTrayOpen = true;
    /**
     * Used as a period in milliseconds, both between animation frames and as the delay before the
     * first layout: 30 ms gives about 33 frames a second.
     */
    private static final int ANIMATION_FRAME_RATE = 30;
    private Timer mTrayAnimationTimer;
    /**
     * Creation time in ms of the newest TrayAnimationTimerTask. Every frame of a running task
     * compares against this shared value, so the 1 s limit counts from the latest task created.
     */
    private long lastUpdate;
    /**
     * With 100, the tray's vertical target is clamped to between 1% and 99% of the screen height,
     * less the tray height at the bottom.
     */
    private static final int TRAY_MOVEMENT_REGION_FRACTION = 100;
    /**
     * With 15, postOrder asks for a logo bitmap 14/15 of the tray width.
     */
    private static final int TRAY_CROP_FRACTION = 15;
    /**
     * With 40, the open tray rests at x = -width/40, and the content margins add width/40 so
     * nothing sits under that hidden strip.
     */
    private static final int TRAY_HIDDEN_FRACTION = 40;
    private AtomicBoolean isAnimation = new AtomicBoolean(false);
    /**
     * Placeholders in dp; onCreate and onConfigurationChanged replace them with 90% of the screen
     * width and 80% of its height.
     */
    private int trayDimXDp = 200;
    private int trayDimYDp = 200;
    /**
     * Main-thread handler for the expiry timer, so the offer list and its adapter are changed only
     * on the UI thread.
     */
    private Handler handler = new Handler();
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created on the first offer and then reused; onDestroy re-enables the keyguard only if it
     * exists.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    private Logger tracer = LoggerFactory.getLogger(GPSTrackService.class.getSimpleName());
    private RelativeLayout mContentContainerLayout;
    private RelativeLayout mLogoLayout;
    private ImageView imageLogo;
    private Button btnAvailable;
    private Button btnBusy;
    private LinearLayout layout;
    private LinearLayout layoutService;
    private ListView serviceList;
    private List<String> addressRestrict = new ArrayList<>();
    private TextToSpeech textToSpeech;
    /**
     * Static reference to the running instance, written by assignMe in onCreate and again when the
     * first layout runs.
     */
    public static WidgetTrip me;


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These two calls run before the map check, so they also take effect when the service
        // stops itself right after.
        CrosscutingService.getInstance().setLastSendTrip(0);

        Session.setIsStartedWidget(true);

        // Created on every start, including the self-stopping path, because onDestroy stops and
        // shuts it down without a null check.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

            }
        });
        //Stop the service before displaying the widget if the MAP section isn't present.
        if (!Session.isFragmentMapVisible()) {
            // Stopping the service leads to onDestroy; mRootLayout is still null there, so
            // destroyTray neither removes a view nor unregisters from the EventBus, matching the
            // fact that this path never registered.
            Intent intentService = new Intent(this, WidgetTrip.class);
            stopService(intentService);
        } else {


            assignMe();


            CrosscutingService.getInstance().setService(this);


            // Balanced by the unregister call in destroyTray, which runs only when mRootLayout was
            // inflated.
            EventBus.getDefault().register(this);

            //Start the Timer that removes the expired services
            startTimer();

            //Floating layout
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            try {
                mRootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.service_player, null);
            } catch (RuntimeException runTimeEx) {
                tracer.error("WidgetTrip.LayoutInflater", runTimeEx);
            }
            mContentContainerLayout = (RelativeLayout) mRootLayout.findViewById(R.id.content_container);
            mContentContainerLayout.setOnTouchListener(new TrayTouchListener());
            mLogoLayout = (RelativeLayout) mRootLayout.findViewById(R.id.logo_layout);
            imageLogo = (ImageView) mRootLayout.findViewById(R.id.tray_opener);


            // Only the exact value "white" selects the white drawables; null or any other value
            // uses the default pair. The ChangeWidgetColor handler applies the same rule later.
            if(AppSettings.getWidgetColor() != null && AppSettings.getWidgetColor().equals("white")){
                mLogoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_color));
                imageLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_color));
                imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.spot_tray_button_white));
            }else{
                mLogoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_song_info));
                imageLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_song_info));
                imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.spot_tray_button));
            }



            layout = new LinearLayout(this);
            layout.setLayoutParams(new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);


            //Create Buttons
            btnAvailable = new Button(getApplicationContext());
            btnAvailable.setText(getApplicationContext().getString(R.string.AVAILABLE));
            // TableRow.LayoutParams is a LinearLayout.LayoutParams subclass, so the weight 1.0
            // works in this horizontal row; both buttons share these params and split the spare
            // width evenly.
            LinearLayout.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT , TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            btnAvailable.setLayoutParams(params);
            btnAvailable.setTextColor(Color.WHITE);
            btnAvailable.setId(0);

            // The initial colours show AVAILABLE as selected (yellow with black text) and BUSY as
            // unselected; changeAvailable and changeBusy swap them later.
            btnAvailable.setBackgroundResource(R.color.colorYellow);
            btnAvailable.setTextColor(Color.BLACK);
            // The click only sends the request over the WebSocket. Session and button styles
            // change when an updateServiceState event comes back and is turned into
            // ChangStateService.
            btnAvailable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Send the change state message
                    DriverLiveServiceStateUpdateRqst driverLiveServiceStateUpdateRqst = new DriverLiveServiceStateUpdateRqst();
                    driverLiveServiceStateUpdateRqst.setState(DriverState.AVAILABLE.name());
                    driverLiveServiceStateUpdateRqst.setMsgVer(1);
                    driverLiveServiceStateUpdateRqst.setSid(Session.getCurrentUserData().getSessionId());
                    driverLiveServiceStateUpdateRqst.setClassName("co.com.elrelin.taxi.dto.tracking.DriverLiveServiceStateUpdateRqst");

                    Gson gson = new Gson();
                    // Gson serializes every field of the request, so the class name and message
                    // version travel as plain JSON fields next to the state and session id.
                    String json = gson.toJson(driverLiveServiceStateUpdateRqst);
                    WebSocketHelper.getWebSocketFactory().sendMessage(json);
                }
            });

            btnBusy = new Button(getApplicationContext());
            btnBusy.setText(getApplicationContext().getString(R.string.BUSY));
            btnBusy.setTextColor(Color.WHITE);
            btnBusy.setBackgroundResource(R.color.colorBlack);
            btnBusy.setTextColor(Color.WHITE);
            btnBusy.setLayoutParams(params);
            // Unlike the AVAILABLE button, this clears the listed offers at once, before the BUSY
            // request is sent.
            btnBusy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Clear the Widget
                    CrosscutingService.getInstance().clearWidget();


                    //Send the change state message
                    DriverLiveServiceStateUpdateRqst driverLiveServiceStateUpdateRqst = new DriverLiveServiceStateUpdateRqst();
                    driverLiveServiceStateUpdateRqst.setState(DriverState.BUSY.name());
                    driverLiveServiceStateUpdateRqst.setMsgVer(1);
                    driverLiveServiceStateUpdateRqst.setSid(Session.getCurrentUserData().getSessionId());
                    driverLiveServiceStateUpdateRqst.setClassName("co.com.elrelin.taxi.dto.tracking.DriverLiveServiceStateUpdateRqst");

                    Gson gson = new Gson();
                    String json = gson.toJson(driverLiveServiceStateUpdateRqst);
                    WebSocketHelper.getWebSocketFactory().sendMessage(json);
                }
            });

            layout.addView(btnAvailable);
            layout.addView(btnBusy);



            layoutService = new LinearLayout(this);
            layoutService.setLayoutParams(new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT));

            serviceList = new ListView(this);
            // The adapter wraps the singleton's data list and is stored back in the singleton, so
            // code that changes that list, such as removeElement in the expiry timer, can refresh
            // this same ListView.
            CrosscutingService.getInstance().setAdapter(new ServiceAdapter(this, CrosscutingService.getInstance().getDataList()));
            serviceList.setAdapter(CrosscutingService.getInstance().getAdapter());
            CrosscutingService.getInstance().getAdapter().notifyDataSetChanged();
            // The divider is a horizontal gradient from transparent through yellow to transparent,
            // 3 px high.
            int[] colors = {Color.TRANSPARENT, Color.parseColor("#f3d500"), Color.TRANSPARENT};
            serviceList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
            serviceList.setDividerHeight(3);

            // The list and the button row are added with default params here; postOrder later pins
            // the list to the top and the buttons to the bottom.
            mRootLayout.addView(serviceList);
            mRootLayout.addView(layout);

            //Look for the size of the screen
            Display display = mWindowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = getResources().getDisplayMetrics().density;
            // Example: a 1080×1920 px screen at density 3 is 360×640 dp, giving a tray of 324×512
            // dp.
            float dpHeight = outMetrics.heightPixels / density;
            float dpWidth = outMetrics.widthPixels / density;
            trayDimXDp = (int) (dpWidth * 0.9);
            trayDimYDp = (int) (dpHeight * 0.8);



            // Always null on first creation; the same params object is then kept and changed by
            // every drag, resize and animation frame.
            if (mRootLayoutParams == null) {
                // TYPE_PHONE draws over other apps, FLAG_NOT_FOCUSABLE lets key input go to the
                // app beneath, and FLAG_LAYOUT_NO_LIMITS lets x go negative so part of the tray
                // hangs off the left edge. With TOP|LEFT gravity, x and y are offsets from the
                // top-left corner.
                mRootLayoutParams = new WindowManager.LayoutParams(
                        Utils.dpToPixels(trayDimXDp, getResources()),
                        Utils.dpToPixels(trayDimYDp, getResources()),
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        PixelFormat.TRANSLUCENT);
                mRootLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            }

            mWindowManager.addView(mRootLayout, mRootLayoutParams);

            // Waiting one frame period lets the window get a layout pass first, so postOrder and
            // the animation task read measured widths and heights rather than zero.
            mRootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any earlier tray task is cancelled before it is replaced, so two tasks never
                    // move the window at once.
                    if (mTrayTimerTask != null)
                        mTrayTimerTask.cancel();
                    assignMe();
                    postOrder();
                    mTrayTimerTask = new TrayAnimationTimerTask();
                    mTrayAnimationTimer = new Timer();
                    mTrayAnimationTimer.schedule(mTrayTimerTask, 0, ANIMATION_FRAME_RATE);
                }
            }, ANIMATION_FRAME_RATE);


        }

    }



    /**
     * Reached only from the ChangStateService handler; records the busy state, empties the offer
     * list and swaps the colours so BUSY is highlighted.
     */
    private void changeBusy(){
        // Change the state of the service
        Session.setIsAvailable(false);

        //Clear the Widget
        CrosscutingService.getInstance().clearWidget();

        //Change the style of the ActiveService buttons
        btnAvailable.setBackgroundResource(R.color.colorBlack);
        btnAvailable.setTextColor(Color.WHITE);
        btnAvailable.requestLayout();

        btnBusy.setBackgroundResource(R.color.colorYellow);
        btnBusy.setTextColor(Color.BLACK);
        btnBusy.requestLayout();
    }

    /**
     * Mirror of changeBusy without clearing offers: records the available state and highlights
     * AVAILABLE.
     */
    private void changeAvailable(){
        // Change the state of the service
        Session.setIsAvailable(true);

        //Change the style of the ActiveService buttons
        btnAvailable.setBackgroundResource(R.color.colorYellow);
        btnAvailable.setTextColor(Color.BLACK);
        btnAvailable.requestLayout();

        btnBusy.setBackgroundResource(R.color.colorBlack);
        btnBusy.setTextColor(Color.WHITE);
        btnBusy.requestLayout();
    }

    @EventBusHook
    public void onEvent(DriverEvents.ChangStateService event) {

        Session.setCurrentDriverState(event.state);

        switch (event.state){
            case AVAILABLE:
                changeAvailable();

                break;
            case BUSY:
                changeBusy();
                break;

        }
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.updateServiceState event) {


        // DriverState.valueOf throws IllegalArgumentException when the server string does not
        // exactly match an enum name, including case.
        EventBus.getDefault().post(new DriverEvents.ChangStateService(DriverState.valueOf(event.obj.getState())));
    }

    /**
     * Each call makes a new Timer and TimerTask; onDestroy cancels only the Timer held at that
     * moment.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 10ms the TimerTask will run every 4000ms

        timer.schedule(timerTask, 10, 4000);
    }

    /**
     * Sizes the logo strip from a masked bitmap, centres the window vertically, and places the
     * list and buttons with margins based on the tray width. Any RuntimeException is logged and
     * the rest of the layout, including setting visibility, is skipped.
     */
    private void postOrder() {
        try {
            InputStream maskStream = getResources().openRawResource(R.raw.spot_bg);
            // Example: a tray of 972 px gives 972 × 14 / 15 = 907 px for the bitmap width.
            int desireWidth = Utils.dpToPixels(trayDimXDp, getResources()) * (TRAY_CROP_FRACTION - 1) / TRAY_CROP_FRACTION;
            Bitmap bitmap = Utils.loadMaskedBitmap(maskStream, mLogoLayout.getHeight(), desireWidth);
            RelativeLayout.LayoutParams trayParams = (RelativeLayout.LayoutParams) mLogoLayout.getLayoutParams();
            // Keeps the bitmap's aspect ratio at the logo's current height: a 300×600 bitmap in a
            // 200 px tall strip gives a width of 300 × 200 / 600 = 100 px.
            trayParams.width = (bitmap.getWidth() * mLogoLayout.getHeight() / bitmap.getHeight());
            // Passing 0 as the anchor removes the ALIGN_PARENT_RIGHT rule from the strip's layout.
            trayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            mLogoLayout.setLayoutParams(trayParams);
            mLogoLayout.requestLayout();
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            contentParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tray_opener);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int margin = Utils.dpToPixels(6, getResources());
            contentParams.setMargins(margin / 4 + mRootLayout.getWidth() / TRAY_HIDDEN_FRACTION,
                    margin,
                    margin * 3,
                    margin);

            // The start x equals minus the logo width; the animation task then eases the window
            // from there to its target.
            mRootLayoutParams.x = -mLogoLayout.getLayoutParams().width;
            // Example: a 1920 px screen and a 1536 px tall tray give y = (1920 − 1536) / 2 = 192.
            mRootLayoutParams.y = (getApplicationContext().getResources().getDisplayMetrics().heightPixels - mRootLayout.getHeight()) / 2;
            mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);


            RelativeLayout.LayoutParams stateButtonsParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            stateButtonsParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tray_opener);
            stateButtonsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            margin = Utils.dpToPixels(5, getResources());
            // Example at density 3, assuming 5 dp maps to 15 px: left margin 7 + 972/40 = 31 px,
            // right margin 105 px.
            stateButtonsParams.setMargins(margin / 2 + mRootLayout.getWidth() / TRAY_HIDDEN_FRACTION,
                    margin,
                    margin * 7,
                    margin);

            mRootLayout.updateViewLayout(layout, stateButtonsParams);


            RelativeLayout.LayoutParams serviceListParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            serviceListParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tray_opener);
            serviceListParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            margin = Utils.dpToPixels(5, getResources());
            serviceListParams.setMargins(margin / 2 + mRootLayout.getWidth() / TRAY_HIDDEN_FRACTION,
                    margin,
                    margin * 7,
                    margin);

            // List at the top and buttons at the bottom get the same margins, and both align their
            // right edge with the opener image.
            mRootLayout.updateViewLayout(serviceList, serviceListParams);

            mRootLayout.setVisibility(View.VISIBLE);
        } catch (RuntimeException ex) {
            tracer.error("Widget.Errro", ex);

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs for either orientation. The height is always set to one third, the closed size,
        // whatever mIsTrayOpen holds, and postOrder then recentres the window. Example: 640×360 dp
        // in landscape gives 576×288 dp, and the window is the pixel value of 288 dp divided by 3.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //Look for the size of the screen to change the size of the widget on landscape and portrait position
            if (mWindowManager != null) {
                Display display = mWindowManager.getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                float density = getResources().getDisplayMetrics().density;
                float dpHeight = outMetrics.heightPixels / density;
                float dpWidth = outMetrics.widthPixels / density;
                trayDimXDp = (int) (dpWidth * 0.9);
                trayDimYDp = (int) (dpHeight * 0.8);
                mRootLayoutParams.width = Utils.dpToPixels(trayDimXDp, getResources());

                mRootLayoutParams.height = Utils.dpToPixels(trayDimYDp, getResources()) / 3;

                mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
                postOrder();
            }
        }
    }

    /**
     * Every touch first cancels the running animation so it does not fight the finger. On release
     * it decides whether to toggle: an open tray closes when the finger ends at or left of its
     * start x; a closed tray opens on a tap (no horizontal change) or a drag right of more than 30
     * px. Example: open, down at x=500 and up at 480 gives −20 and it closes; closed, dragged
     * right by 20 stays closed.
     */
    private void dragTray(int action, int x, int y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTrayTimerTask.cancel();
                mStartDragX = x;
                mPrevDragY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                mTrayTimerTask.cancel();
                // Only vertical drags move the window; x stays fixed until the animation after
                // release.
                int deltaY = y - mPrevDragY;
                mRootLayoutParams.y += deltaY;
                mPrevDragY = y;
                mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTrayTimerTask.cancel();
                if ((mIsTrayOpen && (x - mStartDragX) <= 0) ||
                        (!mIsTrayOpen && (x - mStartDragX) == 0) || (!mIsTrayOpen && (x - mStartDragX) > 30)) {
                    mIsTrayOpen = !mIsTrayOpen;
                }
                if (!mIsTrayOpen) {
                    // Closed means one third of the full tray height in pixels.
                    mRootLayoutParams.height = Utils.dpToPixels(trayDimYDp, getResources()) / 3;

                    mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
                } else {
                    mRootLayoutParams.height = Utils.dpToPixels(trayDimYDp, getResources());
                    // getHeight returns the height from the last layout pass, before this new
                    // height applies, so the y offset is a sixth of the gap computed with that
                    // earlier height.
                    mRootLayoutParams.y = (getApplicationContext().getResources().getDisplayMetrics().heightPixels - mRootLayout.getHeight()) / 6;
                    mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
                }




                // The target is fixed when a task is built, so a new task is needed after the open
                // state or height changes.
                mTrayTimerTask = new TrayAnimationTimerTask();
                mTrayAnimationTimer = new Timer();
                mTrayAnimationTimer.schedule(mTrayTimerTask, 0, ANIMATION_FRAME_RATE);
                break;
        }
    }

    /**
     * Applies the same sizing as a drag release, but sets the open state directly; the offer
     * handler opens the tray and an accepted trip closes it. It needs mTrayTimerTask to exist,
     * which the first delayed layout in onCreate ensures.
     */
    public void changeWidgetState(boolean state) {
        mTrayTimerTask.cancel();

        mIsTrayOpen = state;
        if (!mIsTrayOpen) {
            mRootLayoutParams.height = Utils.dpToPixels(trayDimYDp, getResources()) / 3;

            mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
        } else {
            mRootLayoutParams.height = Utils.dpToPixels(trayDimYDp, getResources());
            mRootLayoutParams.y = (getApplicationContext().getResources().getDisplayMetrics().heightPixels - mRootLayout.getHeight()) / 6;
            mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
        }


        mTrayTimerTask = new TrayAnimationTimerTask();
        mTrayAnimationTimer = new Timer();
        mTrayAnimationTimer.schedule(mTrayTimerTask, 0, ANIMATION_FRAME_RATE);

    }



    /**
     * The target is computed once, when the task is created, from the open state and the current
     * sizes. A state change needs a new task. The animation gives up 1 s after the task is created.
     */
    private class TrayAnimationTimerTask extends TimerTask {
        /**
         * Horizontal target in pixels, fixed in the constructor.
         */
        int mDestX;
        /**
         * Vertical target in pixels, fixed in the constructor after clamping.
         */
        int mDestY;

        public TrayAnimationTimerTask() {
            super();
            lastUpdate =  new Date().getTime();
            if (!mIsTrayOpen) {

                // Closed target hides the tray left by the logo width; the open target hides only
                // width/40, for example −972/40 = −24 px.
                mDestX = -mLogoLayout.getWidth();
            } else {
                mDestX = -mRootLayout.getWidth() / TRAY_HIDDEN_FRACTION;
            }
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // Example: a 1920 px screen and a 600 px tall tray clamp y to between 1920/100 = 19
            // and 1920 × 99 / 100 − 600 = 1300. The upper clamp is applied last, so a tray taller
            // than the screen area can end with a target below 19.
            mDestY = Math.max(screenHeight / TRAY_MOVEMENT_REGION_FRACTION, mRootLayoutParams.y);
            mDestY = Math.min(screenHeight * (TRAY_MOVEMENT_REGION_FRACTION - 1) / TRAY_MOVEMENT_REGION_FRACTION
                    - mRootLayout.getHeight(), mDestY);
        }

        @Override
        public void run() {


            mAnimationHandler.post(new Runnable() {

                @Override
                public void run() {
                    long timeCheck = new Date().getTime() - lastUpdate;
                    // A frame more than 1000 ms after the newest task's creation stops the task
                    // and its Timer, wherever the window is.
                    if (timeCheck > 1000) {

                        isAnimation.set(false);
                        cancel();
                        mTrayAnimationTimer.cancel();
                    } else {

                        isAnimation.set(true);
                        // Each frame keeps two thirds of the remaining distance, with integer
                        // division truncating toward zero. Example: x=−300 toward −24 gives 2 ×
                        // (−276) / 3 − 24 = −208, then −146, −105.
                        mRootLayoutParams.x = 2 * (mRootLayoutParams.x - mDestX) / 3 + mDestX;
                        mRootLayoutParams.y = 2 * (mRootLayoutParams.y - mDestY) / 3 + mDestY;
                        try {
                            mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);

                        } catch (IllegalArgumentException ex) {
                            tracer.error("Widget.Error: ", ex);
                        }
                        // Stops once both axes are within 2 px; with truncation, a gap of 2
                        // becomes 1 on the next frame and meets this test.
                        if (Math.abs(mRootLayoutParams.x - mDestX) < 2 && Math.abs(mRootLayoutParams.y - mDestY) < 2) {

                            isAnimation.set(false);
                            cancel();
                            mTrayAnimationTimer.cancel();
                        }
                    }

                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Speech, the keyguard and the expiry timer are released before the window is removed.
        textToSpeech.stop();
        textToSpeech.shutdown();
        if (keyguardLock != null) keyguardLock.reenableKeyguard();
        if (timer != null) timer.cancel();
        destroyTray();
    }

    private void destroyTray(){
        try {
            if (mRootLayout != null) {
                // The view is removed and the service unregistered together, inside the null
                // check; any exception is only logged.
                mWindowManager.removeView(mRootLayout);
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            tracer.error("Error_widget: " + e.getMessage());
        }
    }





    private class TrayTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates are used because the window itself moves during a drag, and
            // view-relative coordinates would shift with it.
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    dragTray(action, (int) event.getRawX(), (int) event.getRawY());
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * The Timer thread only posts to the main-thread handler, which checks the offers. It iterates
     * over a copy, because removeElement changes the underlying list during the loop.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {

                handler.post(new Runnable() {
                    public void run() {


                        Date date = new Date();
                        List<ServiceTrip> offers = new ArrayList<>(CrosscutingService.getInstance().getDataList());
                        for (int i = 0; i < offers.size(); i++) {
                            // An offer is removed once 10 s old; checked every 4 s, it can stay up
                            // to about 14 s.
                            if (date.getTime() - offers.get(i).getCreationDate().getTime() >= 10000) {
                                CrosscutingService.getInstance().removeElement(offers.get(i));
                            }

                        }

                    }
                });
            }
        };
    }

    @EventBusHook
    public void onEventMainThread(TripStateEvents.ChangeWidgetColor event) {
        if(AppSettings.getWidgetColor() != null && AppSettings.getWidgetColor().equals("white")){
            mLogoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_color));
            imageLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_color));
            imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.spot_tray_button_white));
        }else{
            mLogoLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_song_info));
            imageLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_song_info));
            imageLogo.setImageDrawable(getResources().getDrawable(R.drawable.spot_tray_button));
        }

    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.driverTripOffer event) {

        // A trip id already in the rejected map only gets its timestamp refreshed and is not shown
        // again.
        if(Session.getRejectedTripMaps().containsKey(event.obj.getTrip().getId())){
            Session.getRejectedTripMaps().put(event.obj.getTrip().getId(), new Date().getTime());
        }else{
            //Read the driver offers to the widget
            ServiceTrip serviceTrip = new ServiceTrip();
            serviceTrip.setTrip(event.obj.getTrip());
            serviceTrip.setCreationDate(new Date());

            String address = serviceTrip.getTrip().getSearchQuery().getStreetAddress1();
            // The matched prefix of the uppercased address becomes the grouping key, cut from the
            // original text. Example: "Calle 45 # 12-30 Sur" matches "CALLE 45 # 12-", so the key
            // is "Calle 45 # 12-", and offers that share it are grouped.
            Pattern patronAddr = Pattern.compile("^[A-Z.]+ *[0-9]+ *[A-Z]*[ #-]*[0-9]+[ #-]*[A-Z]{0,3}");
            Matcher matchAddr = patronAddr.matcher(address.toUpperCase());
            if (matchAddr.find()) {
                address = address.substring(matchAddr.start(),matchAddr.end());
            }else{
                // Unmatched addresses of 10 or more characters are cut to their first 10, then at
                // the first "-": "12-34 Main Street" becomes "12". Shorter unmatched addresses
                // keep their full text as the key.
                if(address.length() >= 10){
                    String subAddress = address.substring(0, 10);
                    if(subAddress.contains("-")){
                        address = subAddress.substring(0, subAddress.indexOf("-"));
                    }else{
                        address = subAddress.substring(0, 10);
                    }

                }
            }


            // A new key stores this offer as its group head; a known key adds the offer to the
            // head's multi-operator map, keyed by trip id.
            if(CrosscutingService.getInstance().getSortAddressVsServiceTrip().get(address) == null){
                CrosscutingService.getInstance().setServiceTrip(serviceTrip);
                CrosscutingService.getInstance().getSortAddressVsServiceTrip().put(address, serviceTrip);
            }else{
                ServiceTrip serviceTripMapValue = CrosscutingService.getInstance().getSortAddressVsServiceTrip().get(address);
                serviceTripMapValue.getMultiOperatorTripId().put(serviceTrip.getTrip().getId(), serviceTrip);
                CrosscutingService.getInstance().getSortAddressVsServiceTrip().put(address, serviceTripMapValue);
            }
            // A shown offer opens the tray, wakes the screen for 10 s and keeps the keyguard
            // disabled until onDestroy.
            changeWidgetState(true);
            KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (keyguardLock == null) keyguardLock = km.newKeyguardLock("IN");
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // The screen is woken for 10 s, the shortest life of an offer, and the keyguard is
            // disabled until this service is destroyed, so the offer can be seen on a locked device.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");
            wakeLock.acquire(10000);
            keyguardLock.disableKeyguard();


            // Speaks the neighbourhood name when present, otherwise the zone name, adding "
            // Servicio con vale" for VOUCHER payments; with neither name a notification sound
            // plays instead.
            if((event.obj.getTrip() != null) && ((event.obj.getTrip().getGpNeighbourhoodName() != null && !event.obj.getTrip().getGpNeighbourhoodName().equals("")) ||(event.obj.getTrip().getGpZoneSName() != null))){

                String textToSpeak;
                if(event.obj.getTrip().getGpNeighbourhoodName() != null && !event.obj.getTrip().getGpNeighbourhoodName().equals("")){
                    if(event.obj.getTrip().getSearchQuery().getPaymentType() != null && event.obj.getTrip().getSearchQuery().getPaymentType().equals("VOUCHER")) {
                        textToSpeak = event.obj.getTrip().getGpNeighbourhoodName().toLowerCase() + " Servicio con vale";
                    }else{
                        textToSpeak = event.obj.getTrip().getGpNeighbourhoodName().toLowerCase();
                    }
                }else {
                    if(event.obj.getTrip().getSearchQuery().getPaymentType() != null && event.obj.getTrip().getSearchQuery().getPaymentType().equals("VOUCHER")) {
                        textToSpeak = event.obj.getTrip().getGpZoneSName().toLowerCase() + " Servicio con vale";
                    }else{
                        textToSpeak = event.obj.getTrip().getGpZoneSName().toLowerCase();
                    }
                }

                textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
            }else {
                Utilities.PlayInstaCarNotification(this.getApplicationContext());
            }

        }






    }


    @EventBusHook
    public void onEventMainThread(WebSocketEvents.driverAcceptTrip event) {

        // A conceded trip is taken from the pending-accept map by id, or a blank Trip is used,
        // marked ASSIGNED and made current; the pending map is emptied, the main activity is
        // brought forward and the tray closes.
        if(event.genericObjetc.isConceded()) {

            // Get Trip Temporal Copy
            Trip trip = CrosscutingService.getInstance().getTripToAccept().get((int)event.genericObjetc.getTripId());

            if (trip == null) {
                trip = new Trip();
            }
            AppSettings.setCreationTriptime(new Date().getTime());

            trip.setState(TripState.ASSIGNED.name());

            Session.setCurrentTrip(trip);
            GPSTrackService.restartEta();
            CrosscutingService.getInstance().getTripToAccept().clear();

            EventBus.getDefault().post(new TripStateEvents.AcceptTrip());

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            //Start the Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getApplicationContext().startActivity(intent);

            changeWidgetState(false);
        }else{

            //Check if Existe Trip
            HashMap<Integer, ServiceTrip> temporalSortAddressVsServiceTrip = CrosscutingService.getInstance().getTemporalSortAddressVsServiceTrip();

            if(temporalSortAddressVsServiceTrip != null && !temporalSortAddressVsServiceTrip.isEmpty()) {

                // The entry taken is whichever one the HashMap iterator yields first; HashMap
                // keeps no insertion order.
                Map.Entry<Integer, ServiceTrip> entry = temporalSortAddressVsServiceTrip.entrySet().iterator().next();
                Integer key = entry.getKey();
                ServiceTrip value = entry.getValue();

                DriverAcceptTripRqst driverAcceptTripRqst = new DriverAcceptTripRqst();
                driverAcceptTripRqst.setMsgVer(1);
                driverAcceptTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.DriverAcceptTripRqst");
                driverAcceptTripRqst.setSid(Session.getCurrentUserData().getSessionId());

                Location location = new Location();
                location.setType("Point");
                List<Double> coordinateList = new ArrayList<>();
                // Longitude is inserted at index 0, so the list ends as [longitude, latitude], the
                // order GeoJSON Point uses. A zero session value falls back to the fused location.
                if (Session.getCurrentLocation() != null && Session.getCurrentLocation().latitude != 0) {
                    coordinateList.add(Session.getCurrentLocation().latitude);
                }else{
                    coordinateList.add(GPSTrackService.getCurrentFusedLocation().getLatitude());
                }

                if (Session.getCurrentLocation() != null && Session.getCurrentLocation().longitude != 0) {
                    coordinateList.add(0, Session.getCurrentLocation().longitude);
                }else{
                    coordinateList.add(0, GPSTrackService.getCurrentFusedLocation().getLongitude());
                }

                location.setCoordinates(coordinateList);
                driverAcceptTripRqst.setLocation(location);
                driverAcceptTripRqst.setTripId(value.getTrip().getId());

                // Recorded as pending so a later conceded reply can find this trip by id.
                CrosscutingService.getInstance().getTripToAccept().put(value.getTrip().getId(), value.getTrip());

                // The tried entry is removed and the rest of the group becomes this trip's map, so
                // each refusal moves to a different trip until none remain.
                temporalSortAddressVsServiceTrip.remove(key);
                value.setMultiOperatorTripId(temporalSortAddressVsServiceTrip);
                CrosscutingService.getInstance().setTemporalSortAddressVsServiceTrip(temporalSortAddressVsServiceTrip);

                Gson gson = new Gson();
                String json = gson.toJson(driverAcceptTripRqst);
                WebSocketHelper.getWebSocketFactory().sendMessage(json);
            }else {
                // With no trips left, a long toast shows the trip as unavailable, with its text
                // enlarged to 28.
                try {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), R.string.trip_unavailable, Toast.LENGTH_LONG);
                            ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).setTextSize(28 );
                            toast.show();
                        }
                    });
                } catch (Exception e) {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.trip_unavailable, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }


    }



    @EventBusHook
    public void onEventMainThread(WebSocketEvents.LiveTripUpdatedEvt event) {

         //If the current Trip is null or has finished
        if(Session.getCurrentTrip() == null || Session.getCurrentTrip().getState().equals(TripState.DONE.name()) || Session.getCurrentTrip().getState().equals(TripState.CANCELLED_CLIENT.name()) || Session.getCurrentTrip().getState().equals(TripState.CANCELLED_DRIVER.name())){
            AppSettings.setCreationTriptime(new Date().getTime());
            Session.setCurrentTrip(event.obj.getTripUpdated());
            Utilities.PlayInstaCarNotification(this.getApplicationContext());

        }else{
            Session.getCurrentTrip().setState(event.obj.getTripUpdated().getState());
        }

        EventBus.getDefault().post(new TripStateEvents.AcceptTrip());

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        //Start the Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getApplicationContext().startActivity(intent);
    }

    public void assignMe(){
        me = this;
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.MessageReceivedEvt event) {

       // Sender type 2 is stored as a session notification and shown by opening the main activity;
       // any other sender is added to the chat and shown as a notification.
       if(event.obj.getSenderType() != 2) {
           //Insert the chat message to the list of messages
           Session.getChat().addMessage(event.obj);


           //Initialize an Intent to open the chat Activity
           Intent notificationIntent = new Intent(this, ChatActivity.class);
           PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                   notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
           NotificationCompat.Builder mBuilder =
                   new NotificationCompat.Builder(getApplicationContext())
                           .setSmallIcon(R.drawable.icon_taxi)
                           .setContentTitle(event.obj.getSenderName())
                           .setContentText(event.obj.getMessage())
                           .setContentIntent(pendingIntent);

           Notification notification = mBuilder.build();
           notification.defaults |= Notification.DEFAULT_VIBRATE;
           notification.defaults |= Notification.DEFAULT_SOUND;
           notification.flags |= Notification.FLAG_AUTO_CANCEL;
           notification.tickerText = event.obj.getSenderName() + "\n" + event.obj.getMessage();

           NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
           // The fixed id 12 makes each new chat message replace the previous notification instead
           // of adding another.
           notificationManager.notify(12, notification);
       }else{
           //Add a Chat message to the Session object
           Session.setNotificationMessage(event.obj.getText());
           Session.setShowNotification(true);

           //Initialize an Intent to open the main Activity
           Intent intent = new Intent(getApplicationContext(), MainActivity.class);
           //Start the Activity
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
           getApplicationContext().startActivity(intent);
       }
    }

}
