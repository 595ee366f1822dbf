/*
 * Checked exception for server-side errors; the no-argument form uses a fixed default message.
 */
package app.error;

public class ServerException extends Exception {
    private Throwable cause;

    public ServerException(String message) {
        super(message);
    }
    public ServerException() {
        super("Error on server side");
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
