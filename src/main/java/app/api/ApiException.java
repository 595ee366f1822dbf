/*
 * Carries the underlying JSON parse failure as its cause, so callers of ApiResponse handle a
 * single checked exception type.
 */
package app.api;

/**
 * The server's reply is not the JSON array that was expected.
 */
public class ApiException extends Exception {
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
