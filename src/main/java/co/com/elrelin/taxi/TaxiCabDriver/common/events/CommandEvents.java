package co.com.elrelin.taxi.TaxiCabDriver.common.events;

import android.support.annotation.Nullable;

/**
 * Plain command objects posted on the event bus; every payload field is final and set once in the
 * constructor.
 */
public class CommandEvents {

    /**
     * Request to toggle the state of the service
     */
    public static class RequestToggle {
    }

    /**
     * Request to stop/ start  the Service
     */
    public static class RequestStartStop {
        /**
         * True asks to start the service, false to stop it.
         */
        public final boolean start;

        public RequestStartStop(boolean start) {
            this.start = start;
        }
    }

    /**
     * Request to send to the server
     */
    public static class SendToServer  {
        public final boolean start;

        public SendToServer(boolean start) {
            this.start = start;
        }
    }

    /**
     * Request to send to the server automatically
     */
    public static class AutoSend  {
        /**
         * May be null, as the constructor's annotation allows; handlers must accept a missing file
         * name.
         */
        public final String formattedFileName;

        public AutoSend(@Nullable String formattedFileName) {
            this.formattedFileName = formattedFileName;
        }
    }

    /**
     * Request to add an annotation
     */
    public static class Annotate {
        public final String annotation;

        public Annotate(String annotation) {
            this.annotation = annotation;
        }
    }

    /**
     * Carries no data; its type alone is the signal.
     */
    public static class LogOnce {
    }

    public static class GPSDeactivated {
    }
}
