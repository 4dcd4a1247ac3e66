/*
 * JSON request for event posts. It asks the owning client for headers at send time, so each event
 * carries the client's Authorization token.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

class EventRequest extends JsonRequest {

    final ValterexClient owner;

    EventRequest(ValterexClient owner, int method, String url, JSONObject jsonRequest,
                 ResponseListener listener, ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);

        this.owner = owner;
    }

    @Override
    public Map getHeaders() throws CredentialsRequiredException {
        return owner.getHeaders();
    }
}
