/*
 * Logs a failed event post, tagged with the request's "event" value and the current time in
 * milliseconds. Any exception while building the log line, such as a missing "event" key, goes to
 * Logger.logException.
 */
package unnamed;

import org.json.JSONObject;

class EventLogErrorListener implements ErrorListener {

    final ValterexClient owner;
    final JSONObject request;

    EventLogErrorListener(ValterexClient owner, JSONObject params) {
        this.owner = owner;
        this.request = params;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        try {
            Logger.logEvent("ServerCalls-" + request.get("event") + "-log_call_error, " + System.currentTimeMillis());
            DebugLog.log("error:" + volleyError.networkResponse);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

}
