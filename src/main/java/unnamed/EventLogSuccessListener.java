/*
 * Logs a successful event post with the request's "event" value, a millisecond timestamp and the
 * reply. onResponse casts the reply to JSONObject outside the try, so a reply of another type
 * throws before anything is logged.
 */
package unnamed;

import org.json.JSONObject;

class EventLogSuccessListener implements ResponseListener {

    final ValterexClient owner;
    final JSONObject request;

    EventLogSuccessListener(ValterexClient owner, JSONObject params) {
        this.owner = owner;
        this.request = params;
    }

    @Override
    public void onResponse(Object response) {
        logSuccess((JSONObject)response);
    }

    public void logSuccess(JSONObject response) {
        try {
            Logger.logEvent("ServerCalls-" + request.get("event") + "-log_call_success, " + System.currentTimeMillis());
            DebugLog.log("response:" + response);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
