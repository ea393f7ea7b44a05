/*
 * Shows the vouchers of one history trip. onCreate registers the activity on the event bus and
 * then sends a voucher request over the web socket for the trip id kept in Session. The
 * DriverGetVoucher handler fills one card per voucher on the main thread. Registering before
 * sending means a quick reply already has a subscriber, and the registration lasts until
 * onDestroy.
 */
package co.com.elrelin.taxi.TaxiCabDriver.history;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabDriver.R;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.common.Utilities;
import co.com.elrelin.taxi.TaxiCabDriver.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Voucher;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverGetVoucherRqst;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

/**
 * Muestra el vale del viaje elegido en el historial de vales (Session.getTripHistoryId): su
 * estado, puntos, precio, si el cliente lo aceptó, si se le pagó al conductor, y sus tarifas.
 */
public class ValeActivity extends AppCompatActivity {

    /**
     * Cleared and refilled on every reply, so cards never pile up across replies.
     */
    private LinearLayout mVoucherList;
    /**
     * Visible only while the last reply held no vouchers.
     */
    private TextView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vale);
        setTitle(R.string.vale_title);

        mVoucherList = (LinearLayout) findViewById(R.id.vale_vouchers);
        mEmpty = (TextView) findViewById(R.id.vale_empty);
        ((TextView) findViewById(R.id.vale_trip)).setText(getString(R.string.vale_trip, "" + Session.getTripHistoryId()));

        // EventBus throws when the same subscriber registers twice, so registration happens only
        // if it is not already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        DriverGetVoucherRqst driverGetVoucherRqst = new DriverGetVoucherRqst();
        driverGetVoucherRqst.setMsgVer(1);
        // Tests look up received requests by this exact class-name string.
        driverGetVoucherRqst.setClassName("co.com.elrelin.taxi.dto.entcmgr.DriverGetVoucherRqst");
        // Needs a logged-in user, because the sid comes from the stored login reply.
        driverGetVoucherRqst.setSid(Session.getCurrentUserData().getSessionId());
        driverGetVoucherRqst.setTripId(Session.getTripHistoryId());
        // The reply arrives as a DriverGetVoucher event.
        WebSocketHelper.getWebSocketFactory().sendMessage(new Gson().toJson(driverGetVoucherRqst));
    }

    @Override
    protected void onDestroy() {
        // After this the destroyed activity takes no more voucher replies.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows one card per voucher of the reply, replacing the ones shown before.
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.DriverGetVoucher event) {
        mVoucherList.removeAllViews();
        // Set on every reply, so a later non-empty reply hides the empty text again.
        mEmpty.setVisibility(event.obj.getVoucherList().isEmpty() ? View.VISIBLE : View.GONE);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (Voucher voucher : event.obj.getVoucherList()) {
            // attachToRoot is false so the card takes its layout params from the list without
            // being attached here; addView below attaches it once.
            View card = inflater.inflate(R.layout.item_voucher, mVoucherList, false);
            ((TextView) card.findViewById(R.id.voucher_state)).setText(getString(R.string.vale_state, voucher.getState()));
            ((TextView) card.findViewById(R.id.voucher_points)).setText(getString(R.string.vale_points, voucher.getTotalPoints()));
            ((TextView) card.findViewById(R.id.voucher_price)).setText(getString(R.string.vale_price, Utilities.getFormart().format(voucher.getTotalPrice())));
            ((TextView) card.findViewById(R.id.voucher_accepted)).setText(getString(R.string.vale_accepted, getString(voucher.isAcceptedByClient() ? R.string.vale_yes : R.string.vale_no)));
            ((TextView) card.findViewById(R.id.voucher_paid)).setText(getString(R.string.vale_paid, getString(voucher.isPayedToDriver() ? R.string.vale_yes : R.string.vale_no)));

            // Fees are joined one per line. The separator goes before every fee but the first, so
            // there is no trailing newline; two fees give "Tiempo de espera: …\nTaxímetro: …".
            StringBuilder fees = new StringBuilder();
            for (Voucher.Fee fee : voucher.getFees()) {
                if (fees.length() > 0) {
                    fees.append("\n");
                }
                // vale_fee takes the name, points, formatted price and time, in that order.
                fees.append(getString(R.string.vale_fee, feeName(fee.getType()), fee.getPoints(),
                        Utilities.getFormart().format(fee.getPrice()), fee.getTime()));
            }
            ((TextView) card.findViewById(R.id.voucher_fees)).setText(fees.toString());
            mVoucherList.addView(card);
        }
    }

    /**
     * Names the fee types the app sends (DriverUpdateStateTripRqst.Fee.Type); others show as sent.
     */
    private String feeName(String type) {
        // Putting the constant first makes a null type compare false instead of throwing.
        if ("TAXIMETER".equals(type)) {
            return getString(R.string.vale_fee_taximeter);
        } else if ("STANDBY_TIME".equals(type)) {
            return getString(R.string.vale_fee_standby);
        }
        // Any other type, including null, is returned unchanged.
        return type;
    }
}
