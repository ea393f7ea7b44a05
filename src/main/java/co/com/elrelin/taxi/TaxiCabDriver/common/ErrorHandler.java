package co.com.elrelin.taxi.TaxiCabDriver.common;

import co.com.elrelin.taxi.TaxiCabDriver.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.ErrorEvents;
import co.com.elrelin.taxi.TaxiCabDriver.common.events.WebSocketEvents;

import de.greenrobot.event.EventBus;

/**
 * Singleton on the event bus that turns each server error (ErrorDTO) into the ErrorEvents class
 * its code names, so screens can subscribe to the errors they handle.
 */
public class ErrorHandler {

    /**
     * Created on first use; from then on it stays registered for the life of the process.
     */
    private static ErrorHandler instance;

    /**
     * Errors are routed only after getInstance has been called once.
     */
    private ErrorHandler() {
        EventBus.getDefault().register(this);
    }

    /**
     * Synchronized so two threads cannot build two instances; both would register and every error
     * would be posted twice.
     */
    public static synchronized ErrorHandler getInstance() {
        if (instance == null) {
            instance = new ErrorHandler();
        }
        return instance;
    }

    /**
     * Runs on the socket's reader thread. A code without an ErrorEvents class posts nothing more.
     */
    @EventBusHook
    public void onEvent(WebSocketEvents.ServerError event) {
        // The server's numeric code selects the event class.
        Object error = errorFor(event.obj.getCode());
        if (error != null) {
            // Posted from the reader thread; subscribers using onEventMainThread still receive it
            // on the main thread.
            EventBus.getDefault().post(error);
        }
    }

    private static Object errorFor(int code) {
        // Codes come in three groups: 1 to 6, 2001 to 2015, and 4001 to 4016. 4013 and 4015 fall
        // to default.
        switch (code) {
            case 1: return new ErrorEvents.InternalServerError();
            case 2: return new ErrorEvents.MalformedRequest();
            case 3: return new ErrorEvents.DeserializationFailed();
            case 4: return new ErrorEvents.InternalNetworkError();
            case 5: return new ErrorEvents.PersistanceOperationFailure();
            case 6: return new ErrorEvents.EntityNotFound();
            case 2001: return new ErrorEvents.InvalidUser();
            case 2002: return new ErrorEvents.InactiveUser();
            case 2003: return new ErrorEvents.UserAlreadyLogged();
            case 2004: return new ErrorEvents.InvalidSessionId();
            case 2005: return new ErrorEvents.MessageNotMarkedAsOperation();
            case 2006: return new ErrorEvents.InvalidBusinessUnit();
            case 2007: return new ErrorEvents.InactiveBusinessUnit();
            case 2008: return new ErrorEvents.DtoValidationError();
            case 2009: return new ErrorEvents.InvalidUserIdentifier();
            case 2010: return new ErrorEvents.PasswordBlockedByAttemps();
            case 2011: return new ErrorEvents.OperationNotPermited();
            case 2012: return new ErrorEvents.InvaliduserProfile();
            case 2013: return new ErrorEvents.UserMissingData();
            case 2014: return new ErrorEvents.VehicleMissingData();
            case 2015: return new ErrorEvents.InvalitToken();
            case 4001: return new ErrorEvents.TripNotFound();
            case 4002: return new ErrorEvents.TripAlreadyOpen();
            case 4003: return new ErrorEvents.InvalidParameterFormat();
            case 4004: return new ErrorEvents.ParamaterNotFound();
            case 4005: return new ErrorEvents.DriveralreadyOpenLiveService();
            case 4006: return new ErrorEvents.InvalidEnumValue();
            case 4007: return new ErrorEvents.EnumValueNotAllowed();
            case 4008: return new ErrorEvents.VehicleNotFound();
            case 4009: return new ErrorEvents.VehicleNotAssignedToDriver();
            case 4010: return new ErrorEvents.UserEmailAlreadyExist();
            case 4011: return new ErrorEvents.UserNickNameAlreadyExist();
            case 4012: return new ErrorEvents.LicensePlateAlreadyExist();
            case 4014: return new ErrorEvents.UserDocumentIdAlreadyExist();
            case 4016: return new ErrorEvents.VehicleLocketEx();
            // An unknown code gives null, so nothing is posted.
            default: return null;
        }
    }
}
