/*
 * Message types for traffic with the server. Most classes wrap one typed response or event object
 * in a public final field, set once by the constructor and not checked for null. A few carry a raw
 * JSON String instead of a typed object, RequestAuthentication carries two Strings, and
 * UserPasswordNotValid and ReceiveUserNotFound carry nothing. A receiver tells the messages apart
 * by their class, so two classes that wrap the same payload type are still separate messages. The
 * field holding the payload is named obj in every class except driverAcceptTrip.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common.events;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.DriverTripOfferEvt;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.MessageEvt;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverAcceptTripResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverAccountInfoResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverAccountTransactionInfoResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverCancelTripResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverCreateLiveServiceResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverFindOpenTripResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverGetAssignedVehiclesResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverGetHistoricalTripResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverGetOpenLiveServiceResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverGetVoucherResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.DriverLiveServiceStateUpdateResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.ErrorDto;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.PredefinedMessageResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.SendMessageResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UpdateStateTripResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UserInfoResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UserLogoutResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UserResetPasswordResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UserSessionResp;

/**
 *
 * Events carrying web socket requests, responses and errors
 *
 */

public class WebSocketEvents {

    /**
     * Wraps the server's ErrorDto; it is the only class in this document that carries error
     * details, unlike the empty classes in ErrorEvents.
     */
    public static class ServerError   {
        public final ErrorDto obj;

        public ServerError(ErrorDto obj) {
            this.obj = obj;
        }
    }

    /**
     * Holds the username and password exactly as given, in final fields, with no checking or
     * encoding here.
     */
    public static class RequestAuthentication {
        public final String username;
        public final String password;

        public RequestAuthentication(final String username, final String password) {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * A client has authenticated successfully
     */
    public static class ReceiveUserSession {
        public final UserSessionResp obj;

        public ReceiveUserSession(UserSessionResp obj) {
            this.obj = obj;
        }
    }

    public static class UserLogout {

        public final UserLogoutResp obj;

        public UserLogout(UserLogoutResp obj) {
            this.obj = obj;
        }
    }

    /**
     * An empty class: the type of the object is the whole message.
     */
    public static class UserPasswordNotValid {
    }

    public static class ReceiveUserNotFound {
    }

    /**
     * Carries unparsed JSON, while driverGetAssignedVehicles below carries a typed
     * DriverGetAssignedVehiclesResp, so receivers of this class must parse the string themselves.
     */
    public static class ReceiveAssignedVehicle {
        public final String json;

        public ReceiveAssignedVehicle(String json) {
            this.json = json;
        }
    }

    public static class driverGetAssignedVehicles {

        public final DriverGetAssignedVehiclesResp obj;

        public driverGetAssignedVehicles(DriverGetAssignedVehiclesResp obj)  {
            this.obj = obj;
        }
    }

    public static class createLiveService {

        public final DriverCreateLiveServiceResp obj;

        public createLiveService(DriverCreateLiveServiceResp obj)  {
            this.obj = obj;
        }
    }

    public static class UserInfo{

        public final UserInfoResp obj;

        public UserInfo(UserInfoResp obj)  {
            this.obj = obj;
        }
    }

    public static class UserResetPassword{

        public final UserResetPasswordResp obj;

        public UserResetPassword(UserResetPasswordResp obj)  {
            this.obj = obj;
        }
    }

    public static class DriverGetVoucher{

        public final DriverGetVoucherResp obj;

        public DriverGetVoucher(DriverGetVoucherResp obj)  {
            this.obj = obj;
        }
    }

    /**
     * Wraps a DriverGetOpenLiveServiceResp, a different response type from the
     * DriverCreateLiveServiceResp held by createLiveService.
     */
    public static class openLiveService{

        public final DriverGetOpenLiveServiceResp obj;

        public openLiveService(DriverGetOpenLiveServiceResp obj) {
            this.obj = obj;
        }
    }

    public static class updateServiceState {

        public final DriverLiveServiceStateUpdateResp obj;

        public updateServiceState(DriverLiveServiceStateUpdateResp obj) {
            this.obj = obj;
        }
    }

    public static class driverAcceptTrip{
        /**
         * This field is named genericObjetc rather than obj, so receivers must read it by that
         * name.
         */
        public final DriverAcceptTripResp genericObjetc;

        public driverAcceptTrip(DriverAcceptTripResp genericObjetc){
            this.genericObjetc=genericObjetc;
        }

    }

    public static class driverCancelTrip{
        public final DriverCancelTripResp obj;

        public driverCancelTrip(DriverCancelTripResp obj) {
            this.obj = obj;

        }
    }

    public static class driverfindOpenTrip{
        public final DriverFindOpenTripResp obj;

        public driverfindOpenTrip(DriverFindOpenTripResp obj) {
            this.obj = obj;
        }
    }

    public static class updateStateTrip {
        public final UpdateStateTripResp obj;

        public updateStateTrip(UpdateStateTripResp obj) {
            this.obj = obj;
        }
    }

    /**
     * The class has the same simple name as the DTO it wraps, so the field and constructor use the
     * fully qualified name of the dataTransferObject.event type to refer to the DTO.
     */
    public static class LiveTripUpdatedEvt {
        public final co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.LiveTripUpdatedEvt obj;

        public LiveTripUpdatedEvt(co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.LiveTripUpdatedEvt obj) {
            this.obj = obj;
        }
    }

    /**
     * Carries a raw JSON String, unlike LiveTripUpdatedEvt above, which carries a parsed object.
     */
    public static class liveTripUpdate {
        public final String json;

        public liveTripUpdate(String json) {
            this.json = json;
        }
    }

    public static class driverTripOffer{
        public final DriverTripOfferEvt obj;

        public driverTripOffer(DriverTripOfferEvt obj){
            this.obj=obj;
        }
    }

    public static class DriverAccount{
        public final DriverAccountInfoResp obj;

        public DriverAccount(DriverAccountInfoResp obj){

            this.obj=obj;
        }
    }

    public static class PredefinedMessagesEvent{
        public final PredefinedMessageResp obj;

        public PredefinedMessagesEvent(PredefinedMessageResp obj){
            this.obj = obj;
        }
    }

    /**
     * MessageReceivedEvt and LocalMessageReceivedEvt wrap the same MessageEvt type. They are
     * separate classes, so a receiver that handles one does not also get the other.
     */
    public static class MessageReceivedEvt{
        public final MessageEvt obj;

        public MessageReceivedEvt(MessageEvt obj){
            this.obj = obj;
        }
    }

    public static class LocalMessageReceivedEvt{
        public final MessageEvt obj;

        public LocalMessageReceivedEvt(MessageEvt obj){
            this.obj = obj;
        }
    }

    /**
     * Wraps the SendMessageResp response.
     */
    public static class SendMessageRespEvent{
        public final SendMessageResp obj;

        public SendMessageRespEvent(SendMessageResp obj){
            this.obj = obj;
        }
    }

    /**
     * Wraps a DriverGetHistoricalTripResp; HistoricalTransaction below wraps a
     * DriverAccountTransactionInfoResp instead.
     */
    public static class HistoricalTrip{
        public final DriverGetHistoricalTripResp obj;

        public HistoricalTrip(DriverGetHistoricalTripResp obj){
            this.obj = obj;
        }
    }

    public static class HistoricalTransaction{
        public final DriverAccountTransactionInfoResp obj;

        public HistoricalTransaction(DriverAccountTransactionInfoResp obj){
            this.obj = obj;
        }
    }

}
