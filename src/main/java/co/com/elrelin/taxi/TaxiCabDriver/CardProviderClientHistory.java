/*
 * Supplies a material-list card for a client's pickup, showing the pickup time and address in the
 * layout returned by getLayout. The chainable setters store a value and call notifyDataSetChanged
 * so a card already on screen redraws. render lets the base provider fill its part before writing
 * the two stored strings into their TextViews.
 */
package co.com.elrelin.taxi.TaxiCabDriver;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.card.CardProvider;

public class CardProviderClientHistory extends com.dexafree.materialList.card.CardProvider<CardProvider> {


    private int mLayoutId;

    private String mPickUpTime;
    private String mPickUpAddress;

    @Override
    public int getLayout() {
        return R.layout.material_image_instacar_client_card;
    }


    public CardProviderClientHistory() {
    }

    public CardProviderClientHistory setPickUpTime (String sTime)
    {
        mPickUpTime = sTime;
        notifyDataSetChanged();
        return this;
    }

    public CardProviderClientHistory setPickUpAddress (String address)
    {
        mPickUpAddress = address;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public void render(@NonNull View view, @NonNull Card card) {
        // The base render runs first so its fields are filled before the pickup values are
        // written.
        super.render(view, card);

        TextView tvPickUpTime = (TextView) view.findViewById(R.id.pickup_time);
        tvPickUpTime.setText(mPickUpTime);

        TextView tvAddress = (TextView) view.findViewById(R.id.pickup_address);
        tvAddress.setText(mPickUpAddress);
    }


}
