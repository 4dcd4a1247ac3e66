/* Stand-in for Google Play services (an app on the device, not rebuilt here). connect() answers later on the main looper;
   disconnect() before then drops the answer. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Builder b;
    private boolean connected, connecting;
    private GoogleApiClient(Builder b) { this.b = b; }

    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(this::answer);
    }

    private void answer() {
        if (!connecting) return;
        connecting = false;
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(b.context);
        if (code == ConnectionResult.SUCCESS) {
            connected = true;
            for (ConnectionCallbacks c : b.callbacks) c.onConnected(null);
        } else {
            for (OnConnectionFailedListener l : b.failed) l.onConnectionFailed(new ConnectionResult(code));
        }
    }

    public void disconnect() { connected = connecting = false; }
    public boolean isConnected() { return connected; }
    public Context getContext() { return b.context; }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failed = new ArrayList<>();

        public Builder(Context context) { this.context = context; }
        /**
         * The api is ignored, so build() succeeds with none added; the real builder throws unless
         * at least one API was added.
         */
        public Builder addApi(Api api) { return this; }
        public Builder addConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); return this; }
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { failed.add(l); return this; }
        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }
}
