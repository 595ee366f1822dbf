/*
 * Runnable that posts crash-report parameters to the context's error report URL with the client
 * from context.getHost(). It records success only for a 202 status; an IOException leaves success
 * false.
 */
package app.report;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;

class ReportSender implements Runnable {

    private boolean success;
    final CrashReporter reporter;
    private final List params;

    public ReportSender(CrashReporter reporter, List params) {
        this.reporter = reporter;
        success = false;
        this.params = params;
    }

    public final boolean wasSuccessful() { return success; }

    @Override
    public void run() {
        try {
            HttpResponse resp = reporter.context.getHost().post(reporter.context.getErrorReportUrl(), params);
            // Drains the body so the connection can be reused.
            resp.getEntity().consumeContent();
            success = (resp.getStatusLine().getStatusCode() == 202);
        } catch (IOException e) { }
    }
}
