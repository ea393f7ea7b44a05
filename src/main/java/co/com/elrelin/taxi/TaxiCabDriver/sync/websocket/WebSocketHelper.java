package co.com.elrelin.taxi.TaxiCabDriver.sync.websocket;

import co.com.elrelin.taxi.TaxiCabDriver.common.AppSettings;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.Params;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper that gives access to the web socket and queues messages for the server
 */
public class WebSocketHelper {

    /**
     * Unused in the code here.
     */
    private static final Logger tracer = LoggerFactory.getLogger(WebSocketHelper.class.getSimpleName());

    JSONObject jsonCredentials = null;
    private float batteryLevel = 0.0f;
    private String androidId = "";



    /**
     * Gets the websocket connection
     * @return the shared web socket factory
     */
    public static WebSocketFactory getWebSocketFactory(){
        return WebSocketFactory.getInstance();
    }


    /**
     * Queues a job that sends the message to the server
     * @param message message to send
     */
    public static void sendMessage(String message){

        // Priority 1. All messages share the "ws-msg" group, so the job queue runs them one at a
        // time in queue order.
        Params params = new Params(1);
        params.setGroupId("ws-msg");
        // The job is held until the job manager sees a network connection.
        params.setRequiresNetwork(true);
        JobManager jobManager = AppSettings.GetJobManager();
        // The factory is fetched when the message is queued. The first call can start the initial
        // connection.
        jobManager.addJobInBackground(new WebSocketJob(params, message, WebSocketHelper.getWebSocketFactory()));

    }




}
