/*
 * Turns a cloud-message payload into a broadcast, off the main thread. The numeric "request" value
 * is read from the bundle and re-sent as an int extra on an "action.gcm.request" broadcast, so
 * receivers for that action carry out the request.
 */
package cz.solledor.gpstrack.util.service.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

class GcmRequestTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final Bundle bundle;
    final GcmListenerService service;

    public GcmRequestTask(GcmListenerService service, Context context, Bundle bundle) {
        this.service = service;
        this.context = context;
        this.bundle = bundle;
    }

    @Override
    protected Void doInBackground(Void... params) {
        sendRequestBroadcast();

        return null;
    }

    public void sendRequestBroadcast() {
        // The broadcast is skipped when the bundle is null or empty or has no "request" key.
        if (bundle != null && !bundle.isEmpty()) {
            String requestStr = bundle.getString("request");
            if (requestStr != null) {
                // A non-numeric value makes parseInt throw, and the exception leaves
                // doInBackground.
                int request = Integer.parseInt(requestStr);

                final String ACTION = "action.gcm.request";
                Intent action = new Intent();
                action.setAction(ACTION);

                // the request code is passed under the action name as extra key
                action.putExtra(ACTION, request);

                // The intent names only an action and no component, so any registered receiver for
                // it gets the broadcast.
                context.sendBroadcast(action);
            }
        }
    }
}
