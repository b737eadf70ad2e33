/*
 * Holds an address, a country code, latitude and longitude (kept as strings) and a deleted flag.
 * The JSON key constants are shared by the parsing constructor and locationToJSONObject, so both
 * directions use the same names.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class Location {
	public static final String JSON_KEY_ADDRESS = "address";
	public static final String JSON_KEY_CONTRY_CODE = "country_code";
	public static final String JSON_KEY_LATITUDE = "latitude";
	public static final String JSON_KEY_LONGITUDE = "longitude";
	public static final String JSON_KEY_DELETED = "deleted";

	public String address = "";
	public String country_code = "";
	public String latitude = "";
	public String longitude = "";
	public int deleted = 0;

	public Location() {
	}

	public Location(JSONObject object) {
		address = Util.checkNull(object.optString(JSON_KEY_ADDRESS));
		country_code = Util.checkNull(object.optString(JSON_KEY_CONTRY_CODE));
		// Coordinates stay as the text read from JSON and are not parsed into numbers.
		latitude = Util.checkNull(object.optString(JSON_KEY_LATITUDE));
		longitude = Util.checkNull(object.optString(JSON_KEY_LONGITUDE));
		// deleted becomes 0 when the key is missing or not a number.
		deleted = object.optInt(JSON_KEY_DELETED, 0);
	}
	
    /**
     * Returns null for a null location. putOpt skips null values, so a null string field is left
     * out rather than stored. A JSONException is only printed, and the partly filled object is
     * still returned.
     */
    public static JSONObject locationToJSONObject(Location location) {
        if (location == null) return null;
        JSONObject jsonObj = new JSONObject();
        
        try {
            jsonObj.putOpt(JSON_KEY_ADDRESS, location.address);
            jsonObj.putOpt(JSON_KEY_CONTRY_CODE, location.country_code);
            jsonObj.putOpt(JSON_KEY_LATITUDE, location.latitude);
            jsonObj.putOpt(JSON_KEY_LONGITUDE, location.longitude);
            jsonObj.putOpt(JSON_KEY_DELETED, location.deleted);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

	@Override
	public String toString() {
		return "Location [address=" + address + ", country_code=" + country_code + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", deleted=" + deleted + "]";
	}

}
