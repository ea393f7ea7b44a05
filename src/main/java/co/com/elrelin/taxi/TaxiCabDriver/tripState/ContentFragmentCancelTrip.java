/*
 * Shows a list of trip-cancellation reasons as radio buttons and records the chosen one in the
 * static field SelectedOption. onCreateView clears the field for a fresh view and then attaches
 * one click listener per button, and each listener writes its own fixed reason code.
 * onRadioButtonClicked sets the same field from string resources instead of those literals. accept
 * and cancel post a trip-state change on the default EventBus (REQUEST and ASSIGNED respectively),
 * and neither of them reads SelectedOption, so any code that needs the reason must read the static
 * field itself.
 */
package co.com.elrelin.taxi.TaxiCabDriver.tripState;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import co.com.elrelin.taxi.TaxiCabDriver.R;
import co.com.elrelin.taxi.TaxiCabDriver.common.TripState;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.TripStateEvents;

import de.greenrobot.event.EventBus;

public class ContentFragmentCancelTrip extends Fragment {

    /**
     * Static, so one value is shared by every instance and stays reachable after the fragment is
     * gone. It holds the last picked reason code, and the empty string means nothing has been
     * picked in the current view.
     */
    public static String SelectedOption;

    public ContentFragmentCancelTrip() {
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset each time a new view is built, so a reason picked on an earlier showing never
        // carries over into a new one. A view rebuilt from saved state keeps the reason that its
        // restored radio button shows.
        if (savedInstanceState == null) {
            SelectedOption = "";
        }
        final View rootView = inflater.inflate(R.layout.content_fragment_cancel_trip, container, false);

        final RadioButton radioBringPet = (RadioButton) rootView.findViewById(R.id.radioBringPet);

        final RadioButton radioCongestionOnTheRoad = (RadioButton) rootView.findViewById(R.id.radioCongestionOnTheRoad);

        final RadioButton radioDrunkUser = (RadioButton) rootView.findViewById(R.id.radioDrunkUser);

        final RadioButton radioInvalidAddress = (RadioButton) rootView.findViewById(R.id.radioInvalidAddress);

        final RadioButton radioMechanicalFailure = (RadioButton) rootView.findViewById(R.id.radioMechanicalFailure);

        final RadioButton radioUserDoesntAnswer = (RadioButton) rootView.findViewById(R.id.radioUserDoesntAnswer);

        final RadioButton radioUserNotHere = (RadioButton) rootView.findViewById(R.id.radioUserNotHere);

        final RadioButton radioVehicleOtherCompany = (RadioButton) rootView.findViewById(R.id.radioVehicleOtherCompany);

        // All eight listeners follow the same pattern. Clicking a RadioButton leaves it checked,
        // so the stored value always becomes the code of the button clicked last. For example,
        // tapping Drunk User and then Pet leaves "BRING_PET".
        radioBringPet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((RadioButton) view).isChecked();

                if (checked){
                    SelectedOption = "BRING_PET";
                }
            }
        });

        radioCongestionOnTheRoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((RadioButton) view).isChecked();

                if (checked){
                    SelectedOption = "CONGESTION_ON_THE_ROAD";
                }
            }
        });

        radioDrunkUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((RadioButton) view).isChecked();

                if (checked){
                    SelectedOption = "DRUNK_USER";
                }
            }
        });

        radioInvalidAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((RadioButton) view).isChecked();

                if (checked){
                    SelectedOption = "INVALID_ADDRESS";
                }
            }
        });

        radioMechanicalFailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((RadioButton) view).isChecked();

                if (checked){
                    SelectedOption = "MECHANICAL_FAILURE";
                }
            }
        });

        radioUserDoesntAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((RadioButton) view).isChecked();

                if (checked){
                    SelectedOption = "USER_DOESNT_ANSWER";
                }
            }
        });

        radioUserNotHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((RadioButton) view).isChecked();

                if (checked){
                    SelectedOption = "USER_IS_NOT_HERE";
                }
            }
        });

        radioVehicleOtherCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((RadioButton) view).isChecked();

                if (checked){
                    SelectedOption = "VEHICLE_FROM_OTHER_COMPANY";
                }
            }
        });
        return rootView;
    }

    /**
     * A second way to set the reason: it switches on the clicked view's id and stores the text of
     * the matching string resource, not the literal codes used by the listeners above. The stored
     * value therefore depends on which of the two paths handled the click. An id that is not among
     * the eight cases leaves the field unchanged.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radioMechanicalFailure:
                if (checked)
                    SelectedOption = getString(R.string.MECHANICAL_FAILURE);
                break;

            case R.id.radioUserDoesntAnswer:
                if (checked)
                    SelectedOption = getString(R.string.USER_DOESNT_ANSWER);
                break;

            case R.id.radioInvalidAddress:
                if (checked)
                    SelectedOption = getString(R.string.INVALID_ADDRESS);
                break;

            case R.id.radioBringPet:
                if (checked)
                    SelectedOption = getString(R.string.BRING_PET);
                break;

            case R.id.radioCongestionOnTheRoad:
                if (checked)
                    SelectedOption = getString(R.string.CONGESTION_ON_THE_ROAD);
                break;

            case R.id.radioDrunkUser:
                if (checked)
                    SelectedOption = getString(R.string.DRUNK_USER);
                break;

            case R.id.radioUserNotHere:
                if (checked)
                    SelectedOption = getString(R.string.USER_IS_NOT_HERE);
                break;

            case R.id.radioVehicleOtherCompany:
                if (checked)
                    SelectedOption = getString(R.string.VEHICLE_FROM_OTHER_COMPANY);
                break;
        }
    }

    /**
     * Posts a change to TripState.REQUEST. The selected reason is not attached to the event.
     */
    public void accept(View view){

        EventBus.getDefault().post(new TripStateEvents.ChangStateTrip(TripState.REQUEST));
    }

    /**
     * Posts a change back to TripState.ASSIGNED, leaving SelectedOption as it is.
     */
    public void cancel(View view) {

        EventBus.getDefault().post(new TripStateEvents.ChangStateTrip(TripState.ASSIGNED));
    }
}
