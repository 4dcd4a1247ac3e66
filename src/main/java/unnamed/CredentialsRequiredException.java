/*
 * Volley error telling the caller that the user must supply credentials, optionally carrying an
 * Intent for that step. When an Intent is set, getMessage returns a fixed prompt instead of the
 * superclass message.
 */
package unnamed;

import android.content.Intent;

public class CredentialsRequiredException extends VolleyError {

    private Intent intent;

    public CredentialsRequiredException() {
        super();
    }

    public CredentialsRequiredException(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    /**
     * Only this constructor sets the intent. The others leave it null, so getIntent returns null
     * for them.
     */
    public CredentialsRequiredException(Intent intent) {
        this.intent = intent;
    }

    public CredentialsRequiredException(String exceptionMessage) {
        super(exceptionMessage);
    }

    public CredentialsRequiredException(String exceptionMessage, Exception reason) {
        super(exceptionMessage, reason);
    }

    public Intent getIntent() {
        return intent;
    }


    @Override
    public String getMessage() {
        if (intent != null) {
            return "User needs to (re)enter credentials.";
        } else {
            return super.getMessage();
        }
    }


}
