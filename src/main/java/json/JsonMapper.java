/*
 * Parses one line of JSON text into an ExtraData; a malformed line throws JSONException from the
 * JSONObject constructor.
 */
package json;

import com.caltevan.ExtraData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps one JSON object line to ExtraData. Numbers are kept as their text; missing keys stay null.
 */
public class JsonMapper {
    public Object fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        ExtraData data = new ExtraData();
        data.timestamp = object.optString("timestamp", null);
        // optJSONObject yields null when gps_info is absent or is not an object, such as a string,
        // so gps_info then stays null rather than half-filled.
        JSONObject gps = object.optJSONObject("gps_info");
        if (gps != null) {
            data.gps_info = new ExtraData.GpsInfo();
            data.gps_info.latitude = gps.optString("latitude", null);
            data.gps_info.longitude = gps.optString("longitude", null);
        }
        return data;
    }
}
