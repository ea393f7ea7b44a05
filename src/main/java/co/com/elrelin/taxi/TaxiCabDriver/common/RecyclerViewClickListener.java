package co.com.elrelin.taxi.TaxiCabDriver.common;

import android.view.View;

/**
 * Receives taps on the rows of a RecyclerView, with the row's view and adapter position.
 */
public interface RecyclerViewClickListener {

    /**
     * position is an adapter position. RecyclerTouchListener never passes NO_POSITION.
     */
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
