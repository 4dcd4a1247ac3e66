/*
 * Receives a key check's outcome: the parsed reply, or a status code.
 */
package unnamed;

import org.json.JSONObject;

public interface ApiKeyCallback {

    void onSuccess(JSONObject json);

    void onFailure(int responseCode);
}
