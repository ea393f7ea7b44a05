package co.com.elrelin.taxi.TaxiCabDriver;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job 1: a driver logs in from the launcher screen.
 */
public class LoginJobTest extends JobTestBase {

    @Test
    public void driverWithOneVehicleLogsInAndReachesTheMainScreen() {
        awaitStarted(typeLogin("JPEREZ", "clave123").get(), MainActivity.class);
        assertEquals("AVAILABLE", backend.liveService("JPEREZ").get("state").getAsString());
    }
}
