/*
 * Turns server JSON messages, each tagged with a fully qualified type name, into the app's data
 * transfer objects. decodeJson picks a converter by that name. Each converter builds a fresh
 * object and fills it field by field, mostly with opt* reads that give 0, false, NaN or an empty
 * string for missing keys. Nested parts go to shared helpers such as jsonToTrip, jsonToCLient,
 * jsonToVehicle and jsonToLocation, which accept null and return an empty instance, so most
 * results have non-null children. Every method is static and no state is kept between calls, and
 * clearJson is a separate string helper for raw text.
 */
package co.com.elrelin.taxi.TaxiCabDriver.common;

import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Account;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.AccountTransaction;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Client;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Driver;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.HistoricalTrip;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Location;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.LocationArea;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.SearchQuery;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Service;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.SpecVehicle;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Trip;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Vehicle;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.Voucher;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.DriverTripOfferEvt;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.LiveTripUpdatedEvt;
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
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.PredefinedMessage;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.PredefinedMessageResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.SendMessageResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UpdateStateTripResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UserInfoResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UserLogoutResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UserResetPasswordResp;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.UserSessionResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWebSocketTranslator {
	/**
	 * Removes every backslash-quote pair rather than unescaping it, so escaped quotes inside a
	 * value vanish. For example, the text {"m":"say \"hi\""} becomes {"m":"say hi"}. A null
	 * argument throws NullPointerException.
	 */
	public static String clearJson(String json) {
		return json.replace("\\\"", "");
	}
	
	/**
	 * Returns the converter's result typed as Object, so callers must test with instanceof or
	 * cast. An unlisted type name yields null instead of an exception, while a JSONException from
	 * a converter that uses get* reads propagates. A null messageType throws NullPointerException,
	 * because Java's string switch calls hashCode on it.
	 */
	public static Object decodeJson(String messageType,
			JSONObject messageObject) throws JSONException {
		Object decodedMessage;
		switch (messageType) {
		case "co.com.elrelin.taxi.dto.persistent.UserSession":
			decodedMessage = jsonToUserSessionResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.ErrorDTO":
			decodedMessage = jsonToErrorDto(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.tracking.DriverLiveServiceStateUpdateResp":
			decodedMessage = jsonToUpdateStateService(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.trip.DriverCancelTripResp":
			decodedMessage = JsonToDriverCancelTripResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.trip.DriverAcceptTripResp":
			decodedMessage = JsonToDriverAcceptTripResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.trip.DriverUpdateStateTripResp":
			decodedMessage = jsonToUpdateStateTripResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.persistent.Trip":
			decodedMessage = jsonToTrip(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.trip.LiveTripUpdatedEvt":
			decodedMessage = jsonToLiveTripUpdatedEvt(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.trip.DriverFindOpenTripResp":
			decodedMessage = jsonToDriverOpenTripResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.vehicle.DriverGetAssignedVehiclesResp":
			decodedMessage = jsonToDriverGetAssignedVehiclesResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.tracking.DriverGetOpenLiveServiceResp":
			decodedMessage = jsonToDriverGetOpenLiveServiceResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.auth.UserLogoutResp":
			decodedMessage = jsonToUserLogoutResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.tracking.DriverCreateLiveServiceResp":
			decodedMessage = JsonToDriverCreateLiveServiceResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.trip.DriverTripOfferEvt":
			decodedMessage = jsonToDriverTripOfferEvt(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.trip.DriverGetHistoricalTripResp":
			decodedMessage = jsonToDriverGetHistoricalTripResp(messageObject);
			break;
		// The default label sits between cases. Java still tests every label, so the cases below
		// it match normally and only unlisted names fall through to null.
		default:
			decodedMessage = null;
			break;
		case "co.com.elrelin.taxi.dto.accountmgr.DriverAccountInfoResp":
			decodedMessage = jsonToDriverAccountInfoResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.entcmgr.DriverGetVoucherResp":
			decodedMessage = jsonToDriverGetVoucherResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.accountmgr.DriverAccountTransactionInfoResp":
			decodedMessage = jsonToDriverAccountTransactionInfoResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.user.UserResetPasswordResp":
			decodedMessage = jsonToUserResetPasswordResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.user.UserInfoResp":
			decodedMessage = jsonToUserInfoResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.messenger.PredefinedMessageResp":
			decodedMessage = jsonToChatGetPredefinedMessagesResp(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.messenger.MessageEvt":
			decodedMessage = jsonToMessageEvent(messageObject);
			break;
		case "co.com.elrelin.taxi.dto.messenger.SendMessageResp":
			decodedMessage = jsonToSendMessageResp(messageObject);
			break;
		}

		return decodedMessage;
	}
	
	private static DriverAccountTransactionInfoResp jsonToDriverAccountTransactionInfoResp(
			JSONObject messageObject) throws JSONException {
		DriverAccountTransactionInfoResp object = new DriverAccountTransactionInfoResp();
		
		// getJSONArray throws JSONException when "resultList" is missing or is not an array, so
		// the whole decode fails, unlike the opt reads used almost everywhere else.
		object.setResultList(jsonToAccountTransaction(messageObject.getJSONArray("resultList")));
		
		return object;
	}

	/**
	 * Each element is expected to be a JSON object, since its fields are read without a null
	 * check. Missing ids and points become 0, a missing balance becomes NaN from optDouble, and
	 * missing strings become empty. An empty array gives an empty list.
	 */
	private static List<AccountTransaction> jsonToAccountTransaction(
			JSONArray jArray) {
		List<AccountTransaction> list = new ArrayList<AccountTransaction>();
		if(jArray != null ){
			int l = jArray.length();		
			for(int i = 0; i < l; i++){
				JSONObject aux = jArray.optJSONObject(i);
				AccountTransaction auxTransacc = new AccountTransaction();
				
				auxTransacc.setPoints(aux.optLong("points"));
				auxTransacc.setId(aux.optLong("id"));
				auxTransacc.setBalance(aux.optDouble("balance"));
				auxTransacc.setState(aux.optString("state"));
				auxTransacc.setTimeStamp(aux.optLong("timeStamp"));
				auxTransacc.setType(aux.optString("type"));
				
				list.add(auxTransacc);
			}
		}
		return list;
	}

	private static UserResetPasswordResp jsonToUserResetPasswordResp(
			JSONObject messageObject) {
		UserResetPasswordResp object = new UserResetPasswordResp();
		object.setChanged(messageObject.optBoolean("changed"));
		object.setNickName(messageObject.optString("nickName"));
		return object;
	}

	private static DriverAccountInfoResp jsonToDriverAccountInfoResp(
			JSONObject messageObject) throws JSONException {
		DriverAccountInfoResp object = new DriverAccountInfoResp();
		Account aux = new Account();
		JSONObject jAcc = messageObject.optJSONObject("account");
		// When "account" is absent or not an object, setAccount is never called, so the response
		// keeps whatever account its constructor leaves.
		if(jAcc != null){
			aux.setActive(jAcc.optBoolean("active"));
			aux.setBalance(jAcc.optDouble("balance"));
			aux.setCardHolder(jAcc.optString("cardHolder"));
			aux.setId(jAcc.optLong("id"));
			aux.setPoints(jAcc.optLong("points"));
			object.setAccount(aux);
		}
		return object;
	}

	private static DriverGetVoucherResp jsonToDriverGetVoucherResp(
			JSONObject messageObject) {
		DriverGetVoucherResp object = new DriverGetVoucherResp();
		// optJSONArray returns null for a missing list, and jsonToVoucherList turns that into an
		// empty list, so the voucher list is always set.
		object.setVoucherList(jsonToVoucherList(messageObject.optJSONArray("voucherList")));
		return object;
	}

	private static List<Voucher> jsonToVoucherList(JSONArray jArray) {
		List<Voucher> list = new ArrayList<Voucher>();
		if(jArray != null ){
			int l = jArray.length();		
			for(int i = 0; i < l; i++){
				JSONObject aux = jArray.optJSONObject(i);
				Voucher auxVoucher = new Voucher();
				
				auxVoucher.setTripId(aux.optLong("tripId"));
				auxVoucher.setAcceptedByClient(aux.optBoolean("acceptedByClient"));
				auxVoucher.setPayedToDriver(aux.optBoolean("payedToDriver"));
				auxVoucher.setState(aux.optString("state"));
				auxVoucher.setTotalPoints(aux.optInt("totalPoints"));
				auxVoucher.setTotalPrice(aux.optDouble("totalPrice"));
				// Fees come from each voucher's own "fees" array, and jsonToFees also returns an
				// empty list when that array is absent.
				auxVoucher.setFees(jsonToFees(aux.optJSONArray("fees")));
				
				list.add(auxVoucher);
			}
		}
		return list;
	}

	/**
	 * Converts each fee object. Missing points and time become 0, a missing price becomes NaN, and
	 * a null or missing array yields an empty list.
	 */
	private static List<Voucher.Fee> jsonToFees(JSONArray jArray) {
		List<Voucher.Fee> list = new ArrayList<Voucher.Fee>();
		if(jArray != null ){
			int l = jArray.length();		
			for(int i = 0; i < l; i++){
				JSONObject aux = jArray.optJSONObject(i);
				Voucher.Fee auxFee = new Voucher.Fee();
				
				auxFee.setPoints(aux.optInt("points"));
				auxFee.setPrice(aux.optDouble("price"));
				auxFee.setTime(aux.optInt("time"));
				auxFee.setType(aux.optString("type"));
				
				list.add(auxFee);
			}
		}
		return list;
	}

	private static PredefinedMessageResp jsonToChatGetPredefinedMessagesResp(
			JSONObject messageObject) throws JSONException {
		PredefinedMessageResp object = new PredefinedMessageResp();
		// A missing "messages" array gives an empty list through jsonToPredefinedMessages rather
		// than null.
		object.setMessages(jsonToPredefinedMessages(messageObject.optJSONArray("messages")));
		return object;
	}

	/**
	 * Only email and phone number are read, and each is an empty string when its key is absent.
	 */
	private static UserInfoResp jsonToUserInfoResp(JSONObject messageObject) {
		UserInfoResp resp = new UserInfoResp();
		resp.setEmail(messageObject.optString("email"));
		resp.setPhoneNumber(messageObject.optString("phoneNumber"));
		return resp;
	}


	/**
	 * Convert a list of predefined messages from JSON to a list of Java Objects.
	 * 
	 * @param predefinedMsgArray the messages array as a JSON.
	 * @return the list of java objects.
	 */
	public static List<PredefinedMessage> jsonToPredefinedMessages(JSONArray predefinedMsgArray){
		List<PredefinedMessage> messageList = new ArrayList<PredefinedMessage>();
		JSONObject messageJSON = null;
		PredefinedMessage message = null;
		if(predefinedMsgArray != null ){
			int l = predefinedMsgArray.length();		

			for(int i = 0; i < l; i++){
				messageJSON = predefinedMsgArray.optJSONObject(i);

				message = new PredefinedMessage();
				// Every decoded message is marked active, whatever the JSON holds.
				message.setActive(true);
				// One try block covers id, type and bodyMap. A missing or non-integer "id"
				// therefore skips the rest for that element, the exception is printed, and the
				// partly filled message is still added at the end of the loop.
				try {
					message.setId(messageJSON.getInt("id"));

					message.setType(messageJSON.optString("type"));
					HashMap<String, String> bodyMap = new HashMap<String, String>();
					// "bodyMap" is required, because getJSONObject throws when it is absent and
					// the catch below then takes over. Each key's value is copied into a new
					// HashMap, so {"es":"Hola"} yields the map {es=Hola}.
					Iterator<?> keys = messageJSON.getJSONObject("bodyMap").keys();
					String key;
					while (keys.hasNext()) {
						key = (String) keys.next();
						String value = messageJSON.getJSONObject("bodyMap").getString(key);
						bodyMap.put(key, value);
						// setBodyMap runs once per key with the same map instance, so it is only
						// called when bodyMap has at least one key.
						message.setBodyMap(bodyMap);
					}
					// Copies the "es" text under "en", replacing any "en" entry sent by the
					// server. With {"es":"Hola","en":"Hi"} both keys end up holding "Hola". With
					// no "es" key, "en" maps to null, which HashMap allows.
					message.getBodyMap().put("en", message.getBodyMap().get("es"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				messageList.add(message);
			}
		}
		return messageList;
	}

	/**
	 * Missing ids read as 0 and missing name or text as empty strings. senderType is read as an
	 * int code.
	 */
	private static MessageEvt jsonToMessageEvent(JSONObject messageObject) {
		MessageEvt evt = new MessageEvt();
		evt.setPredefinedMessageId(messageObject.optLong("predefinedMessageId"));
		evt.setSenderUserId(messageObject.optLong("senderUserId"));
		evt.setSenderName(messageObject.optString("senderName"));
		evt.setSenderType(messageObject.optInt("senderType"));
		evt.setText(messageObject.optString("text"));
		return evt;
	}

	/**
	 * Unlike most converters, this one uses getLong inside a try block. Reading stops at the first
	 * missing or non-numeric field, the error is printed, and the partly filled response is still
	 * returned. For example, a message without "consecutive" returns a response with none of the
	 * three fields set.
	 */
	public static SendMessageResp jsonToSendMessageResp(JSONObject messageObjec) {
		SendMessageResp resp = new SendMessageResp();

		try {
			resp.setConsecutive(messageObjec.getLong("consecutive"));
			resp.setPredefinedMessageId(messageObjec.getLong("predefinedMessageId"));
			resp.setReceiverUserId(messageObjec.getLong("receiverUserId"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resp;
	}

	private static DriverLiveServiceStateUpdateResp jsonToUpdateStateService(
			JSONObject messageObject) throws JSONException {
		// Only state and msgVer are taken from the message, with an empty state and 0 when they
		// are absent.
		DriverLiveServiceStateUpdateResp message = new DriverLiveServiceStateUpdateResp();

		message.setState(messageObject.optString("state"));
		message.setMsgVer(messageObject.optInt("msgVer"));

		return message;
	}

	private static DriverGetHistoricalTripResp jsonToDriverGetHistoricalTripResp(
			JSONObject messageObject) throws JSONException {

		DriverGetHistoricalTripResp responseObj = new DriverGetHistoricalTripResp();
		JSONArray historicalTripsArray = messageObject.optJSONArray("historicalTrips");
		// The list is always set, and it is empty when "historicalTrips" is absent. Each element
		// should be an object, because jsonToHistoricalTrip reads it without a null check.
		List<HistoricalTrip> historicalTrips = new ArrayList<HistoricalTrip>();
		JSONObject jObject = null;

		if (historicalTripsArray != null) {
			int l = historicalTripsArray.length();
			for (int i = 0; i < l; i++) {
				jObject = historicalTripsArray.optJSONObject(i);
				historicalTrips.add(jsonToHistoricalTrip(jObject));
			}
		}
		responseObj.setHistoricalTrips(historicalTrips);
		return responseObj;

	}

	/**
	 * "state" is read with getString, so a trip lacking it throws JSONException out of the whole
	 * historical-trip response. Other fields default; a missing vehicle gives an empty one.
	 */
	private static HistoricalTrip jsonToHistoricalTrip(JSONObject messageObject)
			throws JSONException {
		HistoricalTrip historicalTrip = new HistoricalTrip();

		historicalTrip.setCreationTime(messageObject.optLong("creationTime"));
		// The JSON key is "id", but it fills tripId.
		historicalTrip.setTripId(messageObject.optLong("id"));
		historicalTrip.setLocation(jsonToLocation(messageObject
				.optJSONObject("location")));
		historicalTrip.setClient(jsonToCLient(messageObject
				.optJSONObject("client")));
		historicalTrip.setState(messageObject.getString("state"));
		// searchQuery stays unset when the key is absent or not an object. jsonToTrip, by
		// contrast, always sets an empty instance.
		if (messageObject.optJSONObject("searchQuery") != null) {
			historicalTrip.setSearchQuery(jsonToSearchQuery(messageObject
					.getJSONObject("searchQuery")));
		}
		historicalTrip.setVehicle(jsonToVehicle(messageObject
				.optJSONObject("vehicle")));

		return historicalTrip;
	}

	private static LiveTripUpdatedEvt jsonToLiveTripUpdatedEvt(
			JSONObject messageObject) throws JSONException {
		LiveTripUpdatedEvt msg = new LiveTripUpdatedEvt();

		// jsonToTrip accepts null, so the updated trip is a non-null empty Trip even when "trip"
		// is missing.
		msg.setTripUpdated(jsonToTrip(messageObject.optJSONObject("trip")));

		return msg;
	}

	private static DriverTripOfferEvt jsonToDriverTripOfferEvt(
			JSONObject messageObject) throws JSONException {

		DriverTripOfferEvt msg = new DriverTripOfferEvt();
		msg.setMsgVer(messageObject.optInt("msgVer"));
		// The offered trip is never null, because jsonToTrip builds an empty one for a missing
		// "trip".
		msg.setTrip(jsonToTrip(messageObject.optJSONObject("trip")));

		return msg;

	}

	/**
	 * All reads are opt*, so an error message with no fields still decodes, with code and msgVer 0
	 * and empty strings. The "exceptionType" key feeds setExceptiontype.
	 */
	private static ErrorDto jsonToErrorDto(JSONObject jsonObject) {
		ErrorDto errorResp = new ErrorDto();

		errorResp.setMsgVer(jsonObject.optInt("msgVer"));
		errorResp.setAdditionalInfo(jsonObject.optString("additionalInfo"));
		errorResp.setClassName(jsonObject.optString("className"));
		errorResp.setCode(jsonObject.optInt("code"));
		errorResp.setExceptionMessage(jsonObject.optString("exceptionMessage"));
		errorResp.setExceptiontype(jsonObject.optString("exceptionType"));
		errorResp.setOriginalRequestJsonDto(jsonObject
				.optString("originalRequestJsonDto"));

		return errorResp;
	}

	/**
	 * userId is read as an int and mobileContactNumber as a long. Absent fields default to 0 or
	 * empty strings, so a userId of 0 may simply mean the key was missing.
	 */
	private static UserSessionResp jsonToUserSessionResp(JSONObject jsonObject) {
		UserSessionResp userSessionResp = new UserSessionResp();

		userSessionResp.setMsgVer(jsonObject.optInt("msgVer"));
		userSessionResp.setClientPlatform(jsonObject
				.optString("clientPlatform"));
		userSessionResp.setMobileContactNumber(jsonObject
				.optLong("mobileContactNumber"));
		userSessionResp.setSessionId(jsonObject.optString("sessionId"));
		userSessionResp.setUserEmail(jsonObject.optString("userEmail"));
		userSessionResp.setUserId(jsonObject.optInt("userId"));
		userSessionResp.setUserName(jsonObject.optString("userName"));
		userSessionResp.setUserNickName(jsonObject.optString("userNickName"));
		userSessionResp.setUserPicture(jsonObject.optString("userPicture"));
		userSessionResp.setCode(jsonObject.optInt("code"));

		return userSessionResp;
	}

	private static UserLogoutResp jsonToUserLogoutResp(JSONObject jsonObject)
			throws JSONException {

		// A missing "success" reads as false, so an absent flag looks the same as a failed logout.
		UserLogoutResp message = new UserLogoutResp();

		message.setMsgVer(jsonObject.optInt("msgVer"));
		message.setSuccess(jsonObject.optBoolean("success"));
		message.setCode(jsonObject.optInt("code"));

		return message;

	}

	private static UpdateStateTripResp jsonToUpdateStateTripResp(
			JSONObject jsonObject) {

		// tripId is read as an int here, while the accept and cancel responses read it with
		// optLong. A missing "updated" reads as false.
		UpdateStateTripResp message = new UpdateStateTripResp();

		message.setMsgVer(jsonObject.optInt("msgVer"));
		message.setCurrentState(jsonObject.optString("currentState"));
		message.setTripId(jsonObject.optInt("tripId"));
		message.setUpdated(jsonObject.optBoolean("updated"));
		message.setCode(jsonObject.optInt("code"));

		return message;

	}

	private static DriverGetOpenLiveServiceResp jsonToDriverGetOpenLiveServiceResp(
			JSONObject jsonObject) throws JSONException {

		DriverGetOpenLiveServiceResp message = new DriverGetOpenLiveServiceResp();

		message.setMsgVer(jsonObject.optInt("msgVer"));
		// jsonToService returns an empty Service for a missing "service", so the service is always
		// set.
		message.setService(jsonToService(jsonObject.optJSONObject("service")));
		message.setCode(jsonObject.optInt("code"));

		return message;

	}

	private static DriverGetAssignedVehiclesResp jsonToDriverGetAssignedVehiclesResp(
			JSONObject jsonObject) throws JSONException {

		DriverGetAssignedVehiclesResp message = new DriverGetAssignedVehiclesResp();
		message.setMsgVer(jsonObject.optInt("msgVer"));
		
		JSONArray vehicleList = jsonObject.optJSONArray("vehicles");
		// The vehicle list is set only when "vehicles" is present. A non-object element becomes an
		// empty Vehicle, because jsonToVehicle accepts null.
		if(vehicleList != null){
			List<Vehicle> vehicles = new ArrayList<Vehicle>();
			int l = vehicleList.length();
			for(int i = 0; i < l; i++){
				vehicles.add(jsonToVehicle(vehicleList.optJSONObject(i)));
			}
			
			message.setVehicleList(vehicles);
		}
		message.setCode(jsonObject.optInt("code"));

		return message;

	}

	private static DriverFindOpenTripResp jsonToDriverOpenTripResp(
			JSONObject jsonObject) throws JSONException {

		DriverFindOpenTripResp message = new DriverFindOpenTripResp();
		message.setMsgVer(jsonObject.optInt("msgVer"));
		// The trip is always set, as an empty Trip with id 0 when "trip" is missing.
		message.setTrip(jsonToTrip(jsonObject.optJSONObject("trip")));
		message.setCode(jsonObject.optInt("code"));

		return message;

	}

	/**
	 * A missing object gives an empty trip, with id 0. Nested client, driver, vehicle and
	 * searchQuery objects are always set, and they are empty instances when their JSON parts are
	 * missing.
	 */
	private static Trip jsonToTrip(JSONObject jsonObject) throws JSONException {
		// Swapping null for an empty object lets every opt read below fall back to its default
		// instead of throwing.
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}

		Trip trip = new Trip();

		trip.setMsgVer(jsonObject.optInt("msgVer"));
		trip.setState(jsonObject.optString("state"));
		trip.setClient(jsonToCLient(jsonObject.optJSONObject("client")));
		trip.setServiceId(jsonObject.optInt("serviceId"));
		trip.setDriver(jsonToDriver(jsonObject.optJSONObject("driver")));
		trip.setId(jsonObject.optInt("id"));
		trip.setVehicle(jsonToVehicle(jsonObject.optJSONObject("vehicle")));
		trip.setSearchQuery(jsonToSearchQuery(jsonObject
				.optJSONObject("searchQuery")));
		trip.setGpZoneSName(jsonObject.optString("gpZoneSName"));
		// optString yields an empty string when gpNeighbourhoodName is missing, so the short name
		// is used instead. For example, {"gpNeighbourhoodSName":"X"} gives "X", while a non-empty
		// gpNeighbourhoodName always wins.
		trip.setGpNeighbourhoodName((jsonObject.optString("gpNeighbourhoodName").equals(""))?jsonObject.optString("gpNeighbourhoodSName"):jsonObject.optString("gpNeighbourhoodName"));
		trip.setPlatform(jsonObject.optString("platform"));
		trip.setOperatorId(jsonObject.optLong("operatorId"));
		trip.setAnonymousTrip(jsonObject.optBoolean("anonymousTrip"));
		trip.setNeededVerificationCode(jsonObject.optBoolean("neededVerificationCode"));

		return trip;

	}

	private static DriverAcceptTripResp JsonToDriverAcceptTripResp(JSONObject jsonObject) throws JSONException{
		DriverAcceptTripResp msg = new DriverAcceptTripResp();

		// conceded reads false when absent, and tripId reads 0.
		msg.setConceded(jsonObject.optBoolean("conceded"));
		msg.setMsgVer(jsonObject.optInt("msgVer"));
		msg.setTripId(jsonObject.optLong("tripId"));
		msg.setCode(jsonObject.optInt("code"));

		return msg;


	}

	private static DriverCancelTripResp JsonToDriverCancelTripResp(JSONObject jsonObject) throws JSONException{
		DriverCancelTripResp msg = new DriverCancelTripResp();

		msg.setMsgVer(jsonObject.optInt("msgVer"));
		msg.setTripId(jsonObject.optLong("tripId"));
		// cancelled reads false when the key is absent.
		msg.setCancelled(jsonObject.optBoolean("cancelled"));
		msg.setCode(jsonObject.optInt("code"));

		return msg;


	}

	private static DriverCreateLiveServiceResp JsonToDriverCreateLiveServiceResp(JSONObject jsonObject) throws JSONException{

		DriverCreateLiveServiceResp message = new DriverCreateLiveServiceResp();

		message.setMsgVer(jsonObject.optInt("msgVer"));
		// As with the open-service response, jsonToService guarantees a non-null service, with its
		// driver, location and vehicle filled from nested objects when present.
		message.setService(jsonToService(jsonObject.optJSONObject("service")));
		message.setCode(jsonObject.optInt("code"));

		return message;
	}




	/**
	 * Returns an empty Client for null input, so callers need no null check. The pick-up location
	 * and area come from nested objects and are empty instances when those objects are missing.
	 */
	private static Client jsonToCLient(JSONObject jsonObject)
			throws JSONException {
		Client client = new Client();

		if (jsonObject != null) {
			client.setState(jsonObject.optString("state"));
			client.setContactNumber(jsonObject.optString("contactNumber"));
			client.setFullName(jsonObject.optString("fullName"));
			client.setId(jsonObject.optInt("id"));
			client.setNickName(jsonObject.optString("nickName"));
			client.setPickUpLocation(jsonToLocation(jsonObject
					.optJSONObject("pickUpLocation")));
			client.setPickUpLocationArea(jsonToLocationArea(jsonObject
					.optJSONObject("pickUpLocationArea")));
			client.setServiceId(jsonObject.optInt("serviceId"));

		}
		return client;
	}

	private static Service jsonToService(JSONObject jsonObject)
			throws JSONException {
		Service service = new Service();

		if (jsonObject != null) {

			// Within a non-null service, the driver, location and vehicle are always set, because
			// each helper returns an empty instance for a missing part.
			service.setDriver(jsonToDriver(jsonObject.optJSONObject("driver")));
			service.setId(jsonObject.optLong("id"));
			service.setState(jsonObject.optString("state"));
			service.setLocation(jsonToLocation(jsonObject
					.optJSONObject("location")));
			service.setVehicle(jsonToVehicle(jsonObject
					.optJSONObject("vehicle")));

		}
		return service;
	}

	/**
	 * "coordinates" is nested three levels deep: areas, then points, then numbers. For example,
	 * [[[1.0,2.0],[3.0,4.0]]] gives one area with two two-number points. Every nested entry must
	 * itself be an array, since the inner optJSONArray results are used without null checks. A
	 * non-numeric value becomes NaN.
	 */
	private static LocationArea jsonToLocationArea(JSONObject jsonObject)
			throws JSONException {

		LocationArea location = new LocationArea();

		if (jsonObject != null) {

			location.setType(jsonObject.optString("type"));
			JSONArray coordinates = jsonObject.optJSONArray("coordinates");
			if (coordinates != null) {
				List<List<List<Double>>> coordinateList = new ArrayList<List<List<Double>>>();

				int l = coordinates.length();

				for (int i = 0; i < l; i++) {
					List<List<Double>> fullAreaList = new ArrayList<List<Double>>();
					JSONArray fullAreas = coordinates.optJSONArray(i);
					for(int f = 0; f < fullAreas.length(); f++){
						JSONArray latLngs =fullAreas.optJSONArray(f);
						List<Double> latLngList = new ArrayList<Double>();
						for(int l2 = 0; l2 < latLngs.length(); l2++){
							latLngList.add(latLngs.optDouble(l2));
						}
						fullAreaList.add(latLngList);
					}

					coordinateList.add(fullAreaList);
				}
				// Coordinates are only set when the array exists. Otherwise the area keeps just
				// its type.
				location.setCoordinates(coordinateList);
			}
		}

		return location;
	}

	/**
	 * A flat coordinate array is copied in order, so [1.5, 2.5] becomes the list [1.5, 2.5]. When
	 * "coordinates" is missing, setCoordinates is not called.
	 */
	private static Location jsonToLocation(JSONObject jsonObject)
			throws JSONException {
		Location location = new Location();

		if (jsonObject != null) {

			location.setType(jsonObject.optString("type"));
			JSONArray coordinates = jsonObject.optJSONArray("coordinates");
			if (coordinates != null) {
				List<Double> coordinateList = new ArrayList<Double>();

				int l = coordinates.length();

				for (int i = 0; i < l; i++) {
					coordinateList.add(coordinates.optDouble(i));
				}

				location.setCoordinates(coordinateList);
			}
		}

		return location;
	}

	private static Vehicle jsonToVehicle(JSONObject jsonObject)
			throws JSONException {
		Vehicle vehicle = new Vehicle();

		if (jsonObject != null) {
			vehicle.setId(jsonObject.optLong("id"));
			vehicle.setActive(jsonObject.optBoolean("active"));
			vehicle.setPlate(jsonObject.optString("plate"));
			// The specs are read from the same vehicle object, not from a nested one, so fields
			// such as "color", "model" and "year" sit at the vehicle's top level in the JSON.
			vehicle.setSpecs(jsonToSpecVehicle(jsonObject));
		}

		return vehicle;

	}

	/**
	 * Missing booleans read as false, missing counts such as year or passengerCapacity read as 0,
	 * and missing text reads as an empty string.
	 */
	private static SpecVehicle jsonToSpecVehicle(JSONObject jsonObject)
			throws JSONException {
		SpecVehicle specVehicle = new SpecVehicle();

		if (jsonObject != null) {

			specVehicle.setAirConditioning(jsonObject
					.optBoolean("airConditioning"));
			specVehicle.setChassisCode(jsonObject.optString("chassisCode"));
			specVehicle.setColor(jsonObject.optString("color"));
			specVehicle.setCylinderCapacity(jsonObject
					.optInt("cylinderCapacity"));
			specVehicle.setAirConditioning(jsonObject
					.optBoolean("airConditioning"));
			specVehicle.setEngineCode(jsonObject.optString("engineCode"));
			specVehicle.setFuelType(jsonObject.optString("fuelType"));
			specVehicle.setLargeTrunk(jsonObject.optBoolean("largeTrunk"));
			specVehicle.setLuggageCarrier(jsonObject
					.optBoolean("luggageCarrier"));
			specVehicle.setManufacturer(jsonObject.optString("manufacturer"));
			specVehicle.setModel(jsonObject.optString("model"));
			specVehicle.setColor(jsonObject.optString("color"));
			specVehicle.setPassengerCapacity(jsonObject
					.optInt("passengerCapacity"));
			specVehicle.setSerialCode(jsonObject.optString("serialCode"));
			specVehicle.setVip(jsonObject.optBoolean("vip"));
			specVehicle.setYear(jsonObject.optInt("year"));
		}

		return specVehicle;
	}

	/**
	 * Returns an empty SearchQuery for null. driverTip is read as a long, and the destination
	 * location is always set, as an empty Location when that object is missing.
	 */
	private static SearchQuery jsonToSearchQuery(JSONObject jsonObject)
			throws JSONException {
		SearchQuery searchQuery = new SearchQuery();

		if (jsonObject != null) {

			searchQuery.setDestination(jsonObject.optString("destination"));
			searchQuery.setDriverTip(jsonObject.optLong("driverTip"));
			searchQuery.setStreetAddress2(jsonObject
					.optString("streetAddress2"));
			searchQuery.setStreetAddress1(jsonObject
					.optString("streetAddress1"));
			searchQuery.setPaymentType(jsonObject.optString("paymentType"));
			searchQuery.setDestinationLocation(jsonToLocation(jsonObject
					.optJSONObject("destinationLocation")));

		}
		return searchQuery;
	}



	private static Driver jsonToDriver(JSONObject jsonObject)
			throws JSONException {
		Driver driver = new Driver();

		if (jsonObject != null) {

			driver.setContactNumber(jsonObject.optString("contactNumber"));
			driver.setFullName(jsonObject.optString("fullName"));
			driver.setId(jsonObject.optLong("id"));
			driver.setNickName(jsonObject.optString("nickName"));
			driver.setPicture(jsonObject.optString("picture"));
			driver.setRating(jsonObject.optInt("rating"));
			driver.setSid(jsonObject.optString("sid"));

			JSONArray languageList = jsonObject.optJSONArray("languages");

			// The language list is set only when "languages" is an array. Each entry goes through
			// toString, so the number 3 becomes "3" and a JSON null becomes "null".
			if (languageList != null) {
				List<String> languages = new ArrayList<String>();
				int l = languageList.length();

				for (int i = 0; i < l; i++) {
					languages.add(languageList.opt(i).toString());
				}
				driver.setLaguageList(languages);
			}
		}

		return driver;

	}

}
