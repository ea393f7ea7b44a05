/*
 * Holds application-wide widget state in one lazily created shared instance. That state covers the
 * offered-trip list and its ServiceAdapter, the Service used for system calls, session id and
 * coordinates, and the bookkeeping for accepting trips. Offers are grouped by a shortened street
 * address: sortAddressVsServiceTrip maps each key to the trip shown for it, and that trip's
 * multi-operator map holds the others at the same address. On a tap, ServiceAdapter records the
 * trip in tripToAccept, stamps lastSendTrip and then calls removeElement, which drops the offer
 * and may promote the next one from its group. setAdapter and setService must be called before the
 * methods that use them.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common.widget;

import android.app.Service;
import android.content.Intent;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Trip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clase singleton que permite tener acceso a ciertos eventos
 * de nivel de aplicación
 */
public class CrosscutingService {
   private ServiceTrip serviceTrip;
   private String sessionId;
   private String latitude;
   private String longitude;

    private Service service;
   private List<ServiceTrip> dataList = new ArrayList<>();
   /**
    * Trips the driver tapped to accept, keyed by trip id. ServiceAdapter adds the entries, and
    * nothing here removes them.
    */
   private ConcurrentHashMap<Integer,Trip> tripToAccept= new ConcurrentHashMap<Integer,Trip>();
   private static CrosscutingService mInstance=null;
   private ServiceAdapter adapter;
   /**
    * Maps a shortened address (derived as in removeElement) to the offer currently heading that
    * address's group.
    */
   private HashMap<String, ServiceTrip> sortAddressVsServiceTrip = new HashMap<String, ServiceTrip>();
   /**
    * Multi-operator map of the offer last tapped, replaced by ServiceAdapter on each accepted tap.
    */
   private HashMap<Integer, ServiceTrip> temporalSortAddressVsServiceTrip = new HashMap<Integer, ServiceTrip>();

    public ConcurrentHashMap<Integer,Trip> getTripToAccept() {
        return tripToAccept;
    }
    public ServiceTrip getServiceTrip() {
        return serviceTrip;
    }

    /**
     * Puts the trip at the top of dataList and refreshes the adapter, so setAdapter must have run
     * first. The field itself is set last.
     */
    public void setServiceTrip(ServiceTrip serviceTrip) {
        this.getDataList().add(0, serviceTrip);
        this.getAdapter().notifyDataSetChanged();
        this.serviceTrip = serviceTrip;
    }

    /**
     * Launches the app's own launch activity through the stored Service, so setService must have
     * run first.
     */
    public void startApp(String response){
        Intent launchIntent = service.getPackageManager()
                .getLaunchIntentForPackage(
                        "co.com.elrelin.taxi.TaxiCabDriver");
        service.startActivity(launchIntent);
    }

    /**
     * Time in milliseconds of the last accept request. ServiceAdapter allows a new one only when
     * more than 2000 ms have passed. Starting at 0 lets the first tap pass.
     */
    private long lastSendTrip=0;

    public void removeElement(ServiceTrip data){
        String address = data.getTrip().getSearchQuery().getStreetAddress1();

        // The key is the regex match on the uppercased address. For example, "CL 45 # 12-30"
        // matches "CL 45 # 12-", the trailing [A-Z]{0,3} matching nothing before the digit 3.
        Pattern patronAddr = Pattern.compile("^[A-Z.]+ *[0-9]+ *[A-Z]*[ #-]*[0-9]+[ #-]*[A-Z]{0,3}");
        Matcher matchAddr = patronAddr.matcher(address.toUpperCase());

        if (matchAddr.find()) {
            address = address.substring(matchAddr.start(), matchAddr.end());
        } else {
            // With no match, addresses of 10 or more characters are cut to their first 10 and then
            // before any hyphen. "Avenida Central" becomes "Avenida Ce", and "Km-5 via al mar"
            // becomes "Km". Shorter addresses are used whole.
            if (address.length() >= 10) {
                String subAddress = address.substring(0, 10);

                if (subAddress.contains("-")) {
                    address = subAddress.substring(0, subAddress.indexOf("-"));
                } else {
                    address = subAddress.substring(0, 10);
                }
            }
        }

        // If the removed offer heads its address group, the key is dropped. When that head still
        // has other offers in its multi-operator map, the first entry the map's iterator yields is
        // promoted.
        ServiceTrip serviceTrip=sortAddressVsServiceTrip.get(address);
        if(serviceTrip!=null && serviceTrip.getTrip().getId()==data.getTrip().getId()){
            //primer elemento en el primer lugar
            sortAddressVsServiceTrip.remove(address);
            if(serviceTrip.getMultiOperatorTripId()!=null && !serviceTrip.getMultiOperatorTripId().isEmpty()) {
                Map.Entry<Integer, ServiceTrip> entry = serviceTrip.getMultiOperatorTripId().entrySet().iterator().next();
                ServiceTrip promotedTrip = entry.getValue();
                // With more than one member, the promoted trip is taken out of the group and
                // inherits the rest. With exactly one, it is promoted and keeps its own map.
                if(serviceTrip.getMultiOperatorTripId().size()>1){
                    serviceTrip.getMultiOperatorTripId().remove(promotedTrip.getTrip().getId());
                    promotedTrip.setMultiOperatorTripId(serviceTrip.getMultiOperatorTripId());
                }
                // The promoted offer moves to the top of the list and becomes the new head under
                // the same key.
                this.getDataList().add(0, promotedTrip);
                this.getAdapter().notifyDataSetChanged();
                sortAddressVsServiceTrip.put(address,promotedTrip);
            }
        }else if(serviceTrip!=null){

            // An offer that is not the head is only taken out of its head's group.
            serviceTrip.getMultiOperatorTripId().remove(data.getTrip().getId());

        }
        // The offer is removed from the adapter in every case, including when no key matched.
        adapter.remove(data);

    }

    /**
     * Empties the list, the address groups and the adapter. tripToAccept, the temporal map and
     * lastSendTrip are left as they are.
     */
    public void clearWidget(){
        getDataList().clear();
        sortAddressVsServiceTrip.clear();
        adapter.clear();
        this.getAdapter().notifyDataSetChanged();
    }
    public void addElement(ServiceTrip data){
        this.getAdapter().add(data);
    }

    public List<ServiceTrip> getDataList() {
        return dataList;
    }

    public void setDataList(List<ServiceTrip> dataList) {
        this.dataList = dataList;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static CrosscutingService getInstance(){
        if(mInstance == null)
        {
            mInstance = new CrosscutingService();
        }
        return mInstance;
    }

    public ServiceAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ServiceAdapter adapter) {
        this.adapter = adapter;
    }

    public HashMap<String, ServiceTrip> getSortAddressVsServiceTrip() {
        return sortAddressVsServiceTrip;
    }

    public HashMap<Integer, ServiceTrip> getTemporalSortAddressVsServiceTrip() {
        return temporalSortAddressVsServiceTrip;
    }

    public void setTemporalSortAddressVsServiceTrip(HashMap<Integer, ServiceTrip> temporalSortAddressVsServiceTrip) {
        this.temporalSortAddressVsServiceTrip = temporalSortAddressVsServiceTrip;
    }

    public long getLastSendTrip() {
        return lastSendTrip;
    }

    public void setLastSendTrip(long lastSendTrip) {
        this.lastSendTrip = lastSendTrip;
    }



}
