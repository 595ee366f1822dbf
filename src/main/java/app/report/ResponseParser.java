/*
 * Reads the body via ApiClient.readResponseBody and wraps the text in an ApiResponse; status,
 * content-type and read errors propagate unchanged.
 */
package app.report;

import org.apache.http.HttpResponse;

import app.api.ApiException;
import app.api.ApiResponse;
import app.error.ServerException;

public class ResponseParser {
    public static ApiResponse parse(HttpResponse response) throws ApiException, ServerException {
        String string = ApiClient.readResponseBody(response);
        return new ApiResponse(string);
    }
}
