/*
 * JSON request for the API key check. It takes its headers from the owning client when asked, so
 * it carries the client's current Authorization value.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

class AuthRequest extends JsonRequest {

    final ValterexClient owner;

    AuthRequest(ValterexClient owner, int method, String url, JSONObject jsonRequest, ResponseListener listener, ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);

        this.owner = owner;
    }

    @Override
    public Map getHeaders() throws CredentialsRequiredException {
        return owner.getHeaders();
    }
}
