package app.report;

import org.apache.http.HttpResponse;

import app.api.ApiException;
import app.api.ApiResponse;

public class ResponseParser {
    /**
     * Rethrows whatever readResponseBody throws, including a non-200 status or a non-empty
     * non-JSON body.
     */
    public static ApiResponse parse(HttpResponse response) throws ApiException {
        String string = ApiClient.readResponseBody(response);
        return new ApiResponse(string);
    }
}
