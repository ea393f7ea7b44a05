/*
 * Keeps one shared websocket connection to the server and links it to the app's event bus in both
 * directions. Incoming text frames go through processMessage, which reads the JSON "className",
 * turns the payload into a typed object with JsonWebSocketTranslator and posts the matching
 * WebSocketEvents wrapper. Outgoing text goes through sendMessage or sendAuthenticationMessage.
 * Both first call validateConnectionStatus, which may rebuild the socket and make the caller
 * sleep, and then send only if the socket is OPEN. Location updates from the bus arrive on a
 * background thread and are turned into a JSON location message sent through the same path.
 */
package co.com.elrelin.taxi.TaxiCabDriver.sync.websocket;

import co.com.elrelin.taxi.TaxiCabDriver.BuildConfig;
import co.com.elrelin.taxi.TaxiCabDriver.common.ErrorHandler;
import co.com.elrelin.taxi.TaxiCabDriver.common.JsonWebSocketTranslator;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.Utilities;
import co.com.elrelin.taxi.TaxiCabDriver.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.ServiceEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.DriverLiveServiceLocationUpdateEvt;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.DriverTripOfferEvt;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.LiveTripUpdatedEvt;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.MessageEvt;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverAcceptTripResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverAccountInfoResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverAccountTransactionInfoResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverCancelTripResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverCreateLiveServiceResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverFindOpenTripResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverGetAssignedVehiclesResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverGetHistoricalTripResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverGetOpenLiveServiceResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverGetVoucherResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverLiveServiceStateUpdateResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.ErrorDto;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.PredefinedMessageResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.SendMessageResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UpdateStateTripResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UserInfoResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UserLogoutResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UserResetPasswordResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UserSessionResp;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketFactory {
    
    /**
     * The logger takes WebSocketJob's simple name, so this class's output appears under that job's
     * tag and not its own.
     */
    private static final Logger tracer = LoggerFactory.getLogger(WebSocketJob.class.getSimpleName());

    /**
     * Volatile, so the double-checked lock in getInstance lets other threads see a fully built
     * object.
     */
    private static volatile WebSocketFactory ourInstance;

    URI uri = null;
    /**
     * These defaults hold only until the first getInstance call, which replaces all four with
     * BuildConfig values before any connection is attempted.
     */
    String serverName = "app.rideco.example";
    String port = "";
    String pathToWS = "Proxy/WebSocketServerEndPoint";
    String mProtocol = "wss";
    private HttpURLConnection conn;

    private WebSocket mWebSocketClient;

    /**
     * Registering here means the location handler below can receive events as soon as the instance
     * exists, before the first connect has been started. The ErrorHandler result is discarded; the
     * call is made only for its effects.
     */
    private WebSocketFactory() {
        RegisterEventBus();
        ErrorHandler.getInstance();
    }

    /**
     * The first call builds the instance and starts an asynchronous connect while holding the
     * class lock. Every later call returns that same object without reconnecting; reconnection
     * happens only inside validateConnectionStatus.
     */
    public static WebSocketFactory getInstance() {
        if (ourInstance == null) {
            synchronized (WebSocketFactory.class){
                if (ourInstance == null) {
                    ourInstance = new WebSocketFactory();
                    // The protocol is "wss" when the build's SSL/TLS flag is true and "ws"
                    // otherwise. The path keeps the field's default value.
                    ourInstance.MakeConnection(BuildConfig.WSOCKET_SERVER, BuildConfig.WSOCKET_PORT, ourInstance.pathToWS, BuildConfig.WSOCKET_USE_SSL_TSL ? "wss" : "ws");
                    tracer.debug("RideCo.WebSocketFactory.getInstance");
                }
            }
        }
        return ourInstance;
    }

    /**
     * Stores the connection settings in the fields so that later reconnects through the
     * no-argument overload reuse them.
     */
    private void MakeConnection(String serverName, String port, String pathToWS, String mProtocol) {
        this.serverName = serverName;
        this.port = port;
        this.pathToWS = pathToWS;
        this.mProtocol = mProtocol;

        MakeConnection();
    }

    /**
     * Each call builds a new socket object, attaches a fresh listener and replaces
     * mWebSocketClient. Callers therefore must read the field again after calling it, not keep an
     * older reference.
     */
    private void MakeConnection()  {
        try{

            uri = new URI(mProtocol + "://" + serverName + (port.trim().isEmpty() ? "" : ":") + port +
                    (pathToWS.isEmpty() ? "" : "/" + pathToWS));
        }catch (URISyntaxException e){
            e.printStackTrace();
            // On a malformed URI nothing else happens, so mWebSocketClient keeps its previous
            // value, which is null on the very first call.
            return;
        }

        try {
            com.neovisionaries.ws.client.WebSocketFactory factory = new com.neovisionaries.ws.client.WebSocketFactory();
            mWebSocketClient = factory.createSocket(uri);
            // This only offers per-message compression in the handshake; the server may decline it
            // and the connection still works uncompressed.
            mWebSocketClient.addExtension("permessage-deflate");

            // The library calls these callbacks on its own threads, so processMessage and
            // everything posted from it start off the UI thread.
            mWebSocketClient.addListener(new WebSocketAdapter() {
                @Override
                public void onTextMessage(WebSocket websocket, String message) throws Exception {
                    super.onTextMessage(websocket, message);
                    tracer.debug("RideCo.MakeConnection.WebSocketResponse: " + message);
                    // Every text frame is handed on here; frames whose class name is not
                    // recognised are dropped inside processMessage.
                    processMessage(message);
                }

                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                    super.onConnected(websocket, headers);
                    tracer.debug("RideCo.MakeConnection.onOpen");
                    
                }

                // A disconnect is only logged. Nothing reconnects here; a new socket is created
                // lazily when the next send finds the state CLOSED or CLOSING.
                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {

                    super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                    tracer.debug("RideCo.WSocketFactory.onClosed: " + closedByServer);
                }

                // Connection errors are only logged and printed, not posted to the bus, so screens
                // learn of failures only through missing replies or ServerError events.
                @Override
                public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
                    super.onError(websocket, cause);
                    System.out.println("se envia, evento error: "+cause.getMessage());
                    tracer.error("RideCo.WSocketFactory.onError: " + cause.getMessage());
                }

                @Override
                public void onMessageError(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> frames) throws Exception {
                    super.onMessageError(websocket, cause, frames);
                    System.out.println("se envia, evento error: "+cause.getMessage());
                    tracer.error("RideCo.WSocketFactory.onMessageError: " + cause.getMessage());
                }

                @Override
                public void onUnexpectedError(WebSocket websocket, WebSocketException cause) throws Exception {
                    System.out.println("se envia, evento error: "+cause.getMessage());
                    super.onUnexpectedError(websocket, cause);
                    tracer.error("RideCo.WSocketFactory.onUnexpectedError: " + cause.getMessage());
                }

                @Override
                public void onFrameSent(WebSocket websocket, WebSocketFrame frame) throws Exception {
                    System.out.println("se envia frameSent ");
                    super.onFrameSent(websocket, frame);

                }

                @Override
                public void onFrameUnsent(WebSocket websocket, WebSocketFrame frame) throws Exception {
                    System.out.println("se envia FALLO!!!!!! frameUnsent "+websocket.getState().toString());
                    super.onFrameUnsent(websocket, frame);
                }

                @Override
                public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
                    System.out.println("se envia FALLO!!!!!! onSendError "+websocket.getState().toString());
                    super.onSendError(websocket, cause, frame);
                }

                @Override
                public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {
                    System.out.println("se envia onStateChanged "+newState);
                    super.onStateChanged(websocket, newState);
                }

                @Override
                public void onFrameError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
                    System.out.println("se envia FALLO!!!!!! onFrameError "+websocket.getState().toString());
                    super.onFrameError(websocket, cause, frame);
                }

                // The library calls this when one of the listener methods above throws, for
                // example when a cast inside processMessage fails.
                @Override
                public void handleCallbackError(WebSocket websocket, Throwable cause) throws Exception {
                    System.out.println("handleCallbackErrorr "+cause.getClass().getSimpleName()+": "+cause.getMessage());
                    super.handleCallbackError(websocket, cause);
                }
            });

            // The call returns at once with the state CONNECTING. A send made right afterwards
            // therefore goes through the wait in validateConnectionStatus.
            mWebSocketClient.connectAsynchronously();
            System.out.println("cambio de estado: se abre WS: "+mWebSocketClient.toString());
        } catch (Throwable ex){
            tracer.error("RideCo.RuntimeException", ex);

        }
    }

    /**
     * Blocks the calling thread for up to about three seconds while the connection is restored. If
     * the socket is still not OPEN after that, the message is not sent and nothing is retried or
     * reported back to the caller.
     */
    public void sendMessage(String message)
    {
        try {
            validateConnectionStatus();
            // The state is checked again because reconnecting is asynchronous and the fixed sleeps
            // do not guarantee the handshake has finished.
            if(mWebSocketClient.getState() == WebSocketState.OPEN) {
                tracer.debug("RideCo.sendMessage: " + message);
                mWebSocketClient.sendText(message);

                System.out.println("se envia mensaje: "+message);

            }
        }catch(NotYetConnectedException nyc_exc){
            tracer.error("RideCo.sendMessage.NotYetConnectedException", nyc_exc);
        }
    }


    /**
     * Sends the authentication object built by Utilities, using the same validate-then-check-OPEN
     * rule as sendMessage.
     */
    public void sendAuthenticationMessage(){
        try {
            validateConnectionStatus();
            if(mWebSocketClient.getState() == WebSocketState.OPEN) {
                tracer.debug("RideCo.sendAuthenticationMessage");
                mWebSocketClient.sendText(Utilities.getAuthenticationObject().toString());
            }
        }catch(NotYetConnectedException nyc_exc){
            tracer.error("RideCo.sendAuthenticationMessageNotYetConnectedException", nyc_exc);
        }
    }

    /**
     * Reconnects or waits when the socket is not open yet.
     */
    private void validateConnectionStatus(){
        // Reads the state afresh on each test. States not handled below, such as CREATED, return
        // at once without waiting.
        if(mWebSocketClient.getState() != WebSocketState.OPEN){
            // A closed socket cannot be reopened, so a new one is built and given two seconds to
            // complete the handshake.
            if(mWebSocketClient.getState() == WebSocketState.CLOSED){
                MakeConnection();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // These two checks are separate ifs. A socket that moves from CONNECTING to
                // CLOSING during the first sleep also goes through the closing branch, costing 2 +
                // 1 + 2 = 5 seconds in total.
                if(mWebSocketClient.getState() == WebSocketState.CONNECTING){
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if(mWebSocketClient.getState() == WebSocketState.CLOSING){
                    try {
                        // The one-second pause lets the closing handshake progress before a
                        // replacement socket is built; the next two seconds wait for that
                        // replacement to connect.
                        Thread.sleep(1000);
                        MakeConnection();
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Receives a message from the server, decodes it from JSON
     * according to its class name and posts it on the event bus.
     * @param message Message from the server
     */
    private void processMessage(String message){
        System.out.println("llega mensajes5: "+message);
        JSONObject jsonObject = null;
        // The empty default means a frame that fails to parse or has no "className" matches no
        // case below, so nothing is posted.
        String className = "";
        
        try {
            
            // The inner catch covers only parsing and reading the class name. The outer catch
            // handles JSONException thrown by decodeJson.
            try {
                jsonObject = new JSONObject(message);
                className = jsonObject.getString("className");
            } catch (JSONException e) {
                tracer.error("RideCo.processMessage", e);
            }        

            Object generalObject = JsonWebSocketTranslator.decodeJson(className, jsonObject);

            // Each server class name maps to exactly one event wrapper. The cast must agree with
            // the type decodeJson returns for that name; a mismatch throws ClassCastException out
            // of onTextMessage. Names not listed are ignored without logging.
            switch(className){

                case "co.com.elrelin.taxi.dto.trip.DriverTripOfferEvt":
                    EventBus.getDefault().post(new WebSocketEvents.driverTripOffer((DriverTripOfferEvt)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.trip.DriverAcceptTripResp":
                    EventBus.getDefault().post(new WebSocketEvents.driverAcceptTrip((DriverAcceptTripResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.trip.DriverCancelTripResp":
                    EventBus.getDefault().post(new WebSocketEvents.driverCancelTrip((DriverCancelTripResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.user.UserInfoResp":
                    EventBus.getDefault().post(new WebSocketEvents.UserInfo((UserInfoResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.user.UserResetPasswordResp":
                    EventBus.getDefault().post(new WebSocketEvents.UserResetPassword((UserResetPasswordResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.accountmgr.DriverAccountInfoResp":
                    EventBus.getDefault().post(new WebSocketEvents.DriverAccount((DriverAccountInfoResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.accountmgr.DriverAccountTransactionInfoResp":
                    EventBus.getDefault().post(new WebSocketEvents.HistoricalTransaction((DriverAccountTransactionInfoResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.entcmgr.DriverGetVoucherResp":
                    EventBus.getDefault().post(new WebSocketEvents.DriverGetVoucher((DriverGetVoucherResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.tracking.DriverCreateLiveServiceResp":
                    EventBus.getDefault().post(new WebSocketEvents.createLiveService((DriverCreateLiveServiceResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.trip.DriverFindOpenTripResp":
                    EventBus.getDefault().post(new WebSocketEvents.driverfindOpenTrip((DriverFindOpenTripResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.vehicle.DriverGetAssignedVehiclesResp":
                    EventBus.getDefault().post(new WebSocketEvents.driverGetAssignedVehicles((DriverGetAssignedVehiclesResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.tracking.DriverGetOpenLiveServiceResp":
                    EventBus.getDefault().post(new WebSocketEvents.openLiveService((DriverGetOpenLiveServiceResp)generalObject));
                    break;

                // The server's name (DriverUpdateStateTripResp) differs from the client class it
                // is cast to (UpdateStateTripResp), so a lookup by matching names would miss this
                // case.
                case "co.com.elrelin.taxi.dto.trip.DriverUpdateStateTripResp":
                    EventBus.getDefault().post(new WebSocketEvents.updateStateTrip((UpdateStateTripResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.auth.UserLogoutResp":
                    EventBus.getDefault().post(new WebSocketEvents.UserLogout((UserLogoutResp)generalObject));
                    break;

                // The server sends the bare UserSession name, which is decoded into the client's
                // UserSessionResp type.
                case "co.com.elrelin.taxi.dto.persistent.UserSession":
                    EventBus.getDefault().post(new WebSocketEvents.ReceiveUserSession((UserSessionResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.trip.LiveTripUpdatedEvt":
                    EventBus.getDefault().post(new WebSocketEvents.LiveTripUpdatedEvt((LiveTripUpdatedEvt)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.trip.DriverGetHistoricalTripResp":
                    EventBus.getDefault().post(new WebSocketEvents.HistoricalTrip((DriverGetHistoricalTripResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.tracking.DriverLiveServiceStateUpdateResp":
                    EventBus.getDefault().post(new WebSocketEvents.updateServiceState((DriverLiveServiceStateUpdateResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.messenger.PredefinedMessageResp":
                    EventBus.getDefault().post(new WebSocketEvents.PredefinedMessagesEvent((PredefinedMessageResp)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.messenger.MessageEvt":
                    EventBus.getDefault().post(new WebSocketEvents.MessageReceivedEvt((MessageEvt)generalObject));
                    break;

                case "co.com.elrelin.taxi.dto.messenger.SendMessageResp":
                    EventBus.getDefault().post(new WebSocketEvents.SendMessageRespEvent((SendMessageResp)generalObject));
                    break;

                // Server errors are both posted, so screens can react, and logged with the
                // server's exception message.
                case "co.com.elrelin.taxi.dto.ErrorDTO":
                    EventBus.getDefault().post(new WebSocketEvents.ServerError((ErrorDto)generalObject));
                    tracer.error("RideCo.ErrorDto: {}", ((ErrorDto)generalObject).getExceptionMessage());
                    break;

            }

        }catch (JSONException e){
            tracer.error("RideCo.WebSocket.OnMessage", e);
        }

    }



    /**
     * Register the component into the bus
     */
    private void RegisterEventBus() {
        // EventBus registration picks up the onEvent-style methods of this class. The instance
        // stays registered for the life of the process, since nothing here unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers this on a background thread, so sendMessage's sleeps while the socket
     * reconnects do not freeze the screen.
     */
    @EventBusHook
    public void onEventBackgroundThread(ServiceEvents.LocationServerUpdate event){
        // The device location is copied into a LatLng and its latitude and longitude are read back
        // into the message.
        LatLng location = new LatLng(event.location.getLatitude(), event.location.getLongitude());

        DriverLiveServiceLocationUpdateEvt rqst = new DriverLiveServiceLocationUpdateEvt();
        // The message carries version 1, the current session id and the server-side class name.
        // The server uses that name to decode the message, the same way processMessage uses it for
        // incoming frames.
        rqst.setMsgVer(1);
        rqst.setSid(Session.getCurrentUserData().getSessionId());
        rqst.setClassName("co.com.elrelin.taxi.dto.tracking.DriverLiveServiceLocationUpdateEvt");
        rqst.setLatitude(location.latitude);
        rqst.setLongitude(location.longitude);
        String json = new Gson().toJson(rqst);
        // Sends directly on this background thread instead of through WebSocketHelper's job queue,
        // so each update can block this thread during reconnect waits. An update that finds the
        // socket not open is dropped.
        WebSocketFactory.getInstance().sendMessage(json);
    }
}
