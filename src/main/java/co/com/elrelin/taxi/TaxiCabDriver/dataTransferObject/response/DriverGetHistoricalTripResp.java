/*
 * Mutable bean holding a long creationTime and a list of HistoricalTrip entries; unlike most
 * replies here, it has no code or message version field.
 */
package co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.HistoricalTrip;

import java.util.List;

public class DriverGetHistoricalTripResp
{
    private long creationTime;

    /**
     * No initializer, so getHistoricalTrips returns null until the setter runs.
     */
    private List<HistoricalTrip> historicalTrips;

    public long getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(long creationTime)
    {
        this.creationTime = creationTime;
    }

    public List<HistoricalTrip> getHistoricalTrips()
    {
        return historicalTrips;
    }

    public void setHistoricalTrips(List<HistoricalTrip> historicalTrips)
    {
        this.historicalTrips = historicalTrips;
    }
}
