package co.com.elrelin.taxi.TaxiCabDriver.GPSMiddleware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Alarm-driven receiver that (re)starts the GPS tracking service each time the alarm fires.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final Logger tracer = LoggerFactory.getLogger(AlarmReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            tracer.debug("Server Log");

            // This intent, kept to this package, has the package name plus ".GpsTrackService" as action;
            // the service must declare a matching intent filter. Any exception is logged and not
            // rethrown, so a failed start does not crash the receiver.
            Intent trackLocation = new Intent(context.getPackageName() + ".GpsTrackService");
            trackLocation.setPackage(context.getPackageName());
            context.startService(trackLocation);


        }catch (Exception ex){
            tracer.error("AlarmReceiver",ex);
        }
    }
}
