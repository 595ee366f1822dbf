/*
 * Parses the reply string into a JSON array once, in the constructor, and then returns typed
 * values by index. Every org.json parse or lookup failure is rethrown as ApiException, with the
 * original JSONException attached as its cause.
 */
package app.api;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array reply, read by position.
 */
public class ApiResponse {
    private final JSONArray values;

    public ApiResponse(String json) throws ApiException {
        try {
            values = new JSONArray(json);
        } catch (JSONException e) {
            throw new ApiException("Not a JSON array: " + json, e);
        }
    }

    public int getInt(int index) throws ApiException {
        try {
            // Fails for an index past the end and for a value that org.json cannot convert to an
            // int.
            return values.getInt(index);
        } catch (JSONException e) {
            throw new ApiException("No number at " + index, e);
        }
    }

    public String getString(int index) throws ApiException {
        try {
            return values.getString(index);
        } catch (JSONException e) {
            throw new ApiException("No value at " + index, e);
        }
    }
}
