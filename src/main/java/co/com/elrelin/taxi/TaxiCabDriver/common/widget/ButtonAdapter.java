/*
 * Supplies two buttons, labelled from the AVAILABLE and BUSY string resources, to a list-style
 * view. Tapping one sends a DriverLiveServiceStateUpdateRqst over the WebSocket to report the
 * driver's state. getView builds each button on first use and records it in buttonMap, which
 * getItem then reads. Each click serializes its request with Gson, adding the current session id
 * from Session, and passes the JSON to the shared WebSocket factory.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import co.com.elrelin.taxi.TaxiCabDriver.R;
import co.com.elrelin.taxi.TaxiCabDriver.common.DriverState;
import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.request.DriverLiveServiceStateUpdateRqst;
import co.com.elrelin.taxi.TaxiCabDriver.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import java.util.HashMap;

public class ButtonAdapter extends BaseAdapter{
    /**
     * Index 0 holds the available label and index 1 the busy label. getCount returns its length,
     * so the view shows two buttons.
     */
    public String[] labels;// label of each button
    private Context mContext;
    /**
     * Buttons keyed 0 for the available branch and 1 for the other branch. It is filled only as
     * getView creates them.
     */
    private HashMap<Integer,Button> buttonMap;

    public ButtonAdapter(Context c) {
        labels= new String[]{c.getString(R.string.AVAILABLE),c.getString(R.string.BUSY)};
        buttonMap = new HashMap<Integer,Button>();
        mContext=c;
    }

    @Override
    public int getCount() {
       return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position whose button getView has not yet created. The key comes from
        // the branch taken, not from the position.
        return buttonMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button btn;
        if (convertView == null) {// if it's not recycled, initialize some attributes
            btn = new Button (mContext);
            btn.setText(labels[position]);
            btn.setTextColor(Color.WHITE);
            btn.setId(position);
            // The branch is chosen by comparing the button's text with the literal "Disponible",
            // not by position. Any other text, including labels[1], takes the busy branch below.
            if(btn.getText().equals("Disponible")){
                btn.setBackgroundResource(R.color.colorYellow);
                btn.setTextColor(Color.BLACK);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DriverLiveServiceStateUpdateRqst driverLiveServiceStateUpdateRqst = new DriverLiveServiceStateUpdateRqst();
                        // The request carries the enum constant's name as state, message version 1
                        // and the current user's session id. The session id is read at click time,
                        // not when the button was built.
                        driverLiveServiceStateUpdateRqst.setState(DriverState.AVAILABLE.name());
                        driverLiveServiceStateUpdateRqst.setMsgVer(1);
                        driverLiveServiceStateUpdateRqst.setSid(Session.getCurrentUserData().getSessionId());
                        driverLiveServiceStateUpdateRqst.setClassName("co.com.elrelin.taxi.dto.tracking.DriverLiveServiceStateUpdateRqst");

                        Gson gson = new Gson();
                        String json = gson.toJson(driverLiveServiceStateUpdateRqst);
                        WebSocketHelper.getWebSocketFactory().sendMessage(json);

                    }
                });
                buttonMap.put(0,btn);

            }else{
                btn.setBackgroundResource(R.color.colorBlack);
                btn.setTextColor(Color.WHITE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DriverLiveServiceStateUpdateRqst driverLiveServiceStateUpdateRqst = new DriverLiveServiceStateUpdateRqst();
                        driverLiveServiceStateUpdateRqst.setState(DriverState.BUSY.name());
                        driverLiveServiceStateUpdateRqst.setMsgVer(1);
                        driverLiveServiceStateUpdateRqst.setSid(Session.getCurrentUserData().getSessionId());
                        driverLiveServiceStateUpdateRqst.setClassName("co.com.elrelin.taxi.dto.tracking.DriverLiveServiceStateUpdateRqst");

                        Gson gson = new Gson();
                        String json = gson.toJson(driverLiveServiceStateUpdateRqst);
                        WebSocketHelper.getWebSocketFactory().sendMessage(json);

                    }
                });
                buttonMap.put(1,btn);
            }
        } else {
            // A recycled button is returned unchanged, keeping the label, colors and listener it
            // got when first built.
            btn = (Button) convertView;
        }

        return btn;
    }
}
