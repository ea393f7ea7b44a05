package co.com.elrelin.taxi.TaxiCabDriver.common;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Static helpers shared by the app: text checks, file names, the login message, the notification
 * sound and number formats.
 */
public class Utilities {

    private static final Logger tracer = LoggerFactory.getLogger(Utilities.class.getSimpleName());

    /**
     * Time of day of the given epoch milliseconds, in UTC, as HH:mm.
     */
    public static String GetCurrentUTCTime(long millis) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. E.g. 90000000 ms
        // gives "01:00".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public static boolean IsNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Replaces the placeholders %ser, %year, %month, %day, %hour and %min (any case) with the
     * build serial and the current local date and time.
     */
    public static String GetFormattedCustomFileName(String baseName) {
        Calendar now = Calendar.getInstance();
        String fileName = baseName;
        fileName = fileName.replaceAll("(?i)%ser", GetBuildSerial());
        fileName = fileName.replaceAll("(?i)%year", String.valueOf(now.get(Calendar.YEAR)));
        // Calendar months start at 0, so January becomes 1. Values are not zero-padded: 5 March at
        // 09:07 gives month 3, day 5, hour 9, min 7.
        fileName = fileName.replaceAll("(?i)%month", String.valueOf(now.get(Calendar.MONTH) + 1));
        fileName = fileName.replaceAll("(?i)%day", String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
        fileName = fileName.replaceAll("(?i)%hour", String.valueOf(now.get(Calendar.HOUR_OF_DAY)));
        fileName = fileName.replaceAll("(?i)%min", String.valueOf(now.get(Calendar.MINUTE)));
        return fileName;
    }

    public static String GetBuildSerial() {
        return Build.SERIAL;
    }

    /**
     * The login message, built from what the login screen stored: the user text (upper-cased) is
     * sent as email when it holds '@', else as nickName; the password is its stored hash.
     */
    public static Object getAuthenticationObject() {
        JSONObject auth = new JSONObject();
        String user = AppSettings.getUserSession();
        try {
            auth.put("className", "co.com.elrelin.taxi.dto.auth.UserAuthenticationRqst");
            auth.put("msgVer", 1);
            // A null user goes out as nickName. JSONObject.put with a null value removes the key,
            // so the message then carries no user field.
            if (user != null && user.contains("@")) {
                auth.put("email", user);
            } else {
                auth.put("nickName", user);
            }
            auth.put("password", AppSettings.getCurrentFirtsStatus());
        } catch (JSONException e) {
            tracer.error("Utilities.getAuthenticationObject", e);
        }
        return auth;
    }

    /**
     * Plays the device's default notification sound, if it has one.
     */
    public static void PlayInstaCarNotification(Context context) {
        // The application context keeps the ringtone from holding on to a short-lived caller
        // context.
        Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * A non-negative random number from a generator seeded with the given value and the clock,
     * so each call gives a new number.
     */
    public static Long getRandomFromSeed(long seed) {
        Random random = new Random(seed ^ System.nanoTime());
        // The mask clears the sign bit, giving 0..Long.MAX_VALUE; e.g. -5 becomes
        // 9223372036854775803.
        return random.nextLong() & Long.MAX_VALUE;
    }

    /**
     * Money format of the balances, e.g. $12,000.
     */
    public static NumberFormat getFormart() {
        // Separators follow the default locale, so in a Spanish locale 12000 prints as $12.000. No
        // decimals: 12000.6 prints as 12,001.
        return new DecimalFormat("$#,##0");
    }
}
