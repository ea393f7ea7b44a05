package co.com.elrelin.taxi.TaxiCabDriver.common.WhatsApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import co.com.elrelin.taxi.TaxiCabDriver.R;
import co.com.elrelin.taxi.TaxiCabDriver.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabDriver.common.Utilities;

/**
 * this class manage the send's whatsApp messages
 */

public class Launcher {

    /**
     * This method starts a conversation with the specific phone number. This functionality
     * does not need from any access to the user's contacts
     *
     * @param context     Existing context
     * @param phoneNumber phone number starting with area and operator code w/o leading 0 or
     *                    characters like (,-
     */
    public static void sendWhatsAppMessage(Context context, String phoneNumber) {
        //check whether WhatsApp is installed
        try {
            // Only the lookup's success matters here; the returned package info is discarded, and
            // a missing package surfaces as NameNotFoundException.
            context.getPackageManager()
                    .getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException ex) {
            // Shown as a short toast so the caller gets no return value to check; the method
            // simply returns without launching anything.
            Toast.makeText(context, context.getString(R.string.msg_whatsapp_not_installed), Toast.LENGTH_SHORT).show();
            return;
        }
        // check if user have already a phone Number to send a WhatsApp message
        if (isPhoneNumberAssigned(context)){
            // generate the full uri of the message
            Uri mUri = Uri.parse("smsto:" + phoneNumber);
            // launch sending the whatsApp message
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, mUri);
            // Pinning the package keeps the smsto: intent from being offered to other messaging
            // apps.
            mIntent.setPackage("com.whatsapp");
            // The "chat" extra is passed as true alongside the pinned package.
            mIntent.putExtra("chat", true);
            // The phoneNumber argument is used here, not the stored setting; when no number is
            // stored the dialog path runs instead and this line is not reached.
            context.startActivity(mIntent);
        }



    }

    /**
     * if the user never assigned a WhatsApp phone number , the method show to the user a Dialog whit
     * two options to help with operator support center phone number to this city
     */
    private static boolean isPhoneNumberAssigned(Context context){

            // Captured as final so the anonymous button listeners can reference it.
            final Context  localContext = context;
            // A null or empty stored number triggers the city dialog instead of sending.
            if(Utilities.IsNullOrEmpty(AppSettings.getWhatsAppContactNumber())) {
                // setup the alert builder
                AlertDialog.Builder builder = new AlertDialog.Builder(localContext);
                // Not cancelable, so the user must pick one of the two cities before the dialog
                // closes.
                builder.setMessage(localContext.getString(R.string.title_whatsapp_launcher_choose_city))
                        .setCancelable(false)
                        // positive  button (Bogota)
                        .setPositiveButton(localContext.getString(R.string.word_bogota), new DialogInterface.OnClickListener() {
                            // Stores the chosen number first, so the recursive sendWhatsAppMessage
                            // call finds it assigned and launches directly rather than showing the
                            // dialog again.
                            public void onClick(final DialogInterface dialog, final int id) {
                                // sets the  phone number to send WhatsApp messages
                                AppSettings.setWhatsAppContactNumber(localContext.getString(R.string.conf_operator_phone_city_bogota));
                                sendWhatsAppMessage(localContext, localContext.getString(R.string.conf_operator_phone_city_bogota));
                            }
                        })
                        // negative  button (cali)
                        .setNegativeButton(localContext.getString(R.string.word_cali), new DialogInterface.OnClickListener() {
                            // Same order as the other button: save the number, then resend, so the
                            // call does not loop back into this dialog.
                            public void onClick(final DialogInterface dialog, final int id) {
                                // sets the cali phone number to send WhatsApp messages
                                AppSettings.setWhatsAppContactNumber(localContext.getString(R.string.conf_operator_phone_city_cali));
                                sendWhatsAppMessage(localContext, localContext.getString(R.string.conf_operator_phone_city_cali));
                            }
                        });
                // create the alert  and launch it
                final AlertDialog alert = builder.create();
                alert.show();
                // Returning false means the caller sends nothing now; sending happens later from a
                // button handler.
                return false;
            }else {
                // a phone number is assigned
                return true;
            }

    }
}
