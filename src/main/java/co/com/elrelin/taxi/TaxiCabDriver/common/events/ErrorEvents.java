/*
 * Groups empty classes, one per error condition, with no fields or methods. A receiver can tell
 * these errors apart only by the class of the object it gets, because no instance carries any
 * detail. Subscribing to or matching one class does not catch any other. The type in this document
 * that does hold error data is WebSocketEvents.ServerError, which wraps an ErrorDto.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common.events;

/**
 * To handle custom messages errors
 *
 */

public class ErrorEvents {

    public static class MalformedRequest{
    }

    public static class DeserializationFailed {
    }

    public static class InternalNetworkError {
    }

    public static class PersistanceOperationFailure {
    }

    public static class EntityNotFound{

    }

    public static class InvalidUser{

    }

    public static class InactiveUser{

    }

    public static class UserAlreadyLogged{

    }

    public static class InvalidSessionId{

    }

    public static class MessageNotMarkedAsOperation{

    }

    public static class InvalidBusinessUnit{

    }

    public static class InactiveBusinessUnit{

    }

    public static class InvalitToken{

    }

    public static class DtoValidationError{

    }

    public static class InvalidUserIdentifier{

    }

    public static class PasswordBlockedByAttemps {
    }

    public static class OperationNotPermited {
    }

    public static class InvaliduserProfile{

    }

    public static class UserMissingData{

    }

    public static class VehicleMissingData{

    }

    public static class TripNotFound{

    }

    /**
     * VehicleLocket and VehicleLocketEx further down are separate, unrelated classes, so code that
     * checks for one type does not match an instance of the other.
     */
    public static class VehicleLocket{

    }

    public static class TripAlreadyOpen{

    }

    public static class InvalidParameterFormat{
    }

    public static class ParamaterNotFound{

    }

    public static class DriveralreadyOpenLiveService{

    }

    public static class InvalidEnumValue{

    }

    public static class EnumValueNotAllowed{

    }

    public static class InternalServerError{

    }

    public static class VehicleNotFound{

    }

    public static class VehicleNotAssignedToDriver{

    }

    public static class UserEmailAlreadyExist{

    }

    public static class UserNickNameAlreadyExist{

    }

    public static class LicensePlateAlreadyExist{

    }

    public static class UserDocumentIdAlreadyExist{

    }

    public static class VehicleLocketEx{

    }

}
