package co.com.elrelin.taxi.TaxiCabDriver.sync.websocket;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * Queued job that sends one message through the web socket factory it was given.
 */
public class WebSocketJob extends Job {

    private final String message;
    /**
     * transient keeps the factory out of the job's serialized form, so a job restored from it
     * would have no factory.
     */
    private final transient WebSocketFactory factory;

    public WebSocketJob(Params params, String message, WebSocketFactory factory) {
        super(params);
        this.message = message;
        this.factory = factory;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // Whatever sendMessage throws ends the job; with no rerun, that message is dropped.
        factory.sendMessage(message);
    }

    @Override
    protected void onCancel() {
    }

    /**
     * A failed send is not retried.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}
