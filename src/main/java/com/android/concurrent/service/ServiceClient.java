/*
 * Declares a client for a bound remote service whose operations are meant for the UI thread.
 * Callers get a Builder from create, build a client, then connect, register listeners, get the
 * remote interface, and finally end the connection.
 */
package com.android.concurrent.service;

import android.content.Context;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

public abstract class ServiceClient {

    @UiThread
    public static ServiceClient.Builder create(@NonNull Context context) {
        return new ServiceClient.Builder(context);
    }

    @UiThread
    public abstract void connect();

    /**
     * Registers a listener.
     *
     * @param listener the listener
     */
    @UiThread
    public abstract void registerListener(@NonNull ServiceListener listener);

    @UiThread
    public abstract RemoteService getRemote() throws RemoteException;

    /**
     * Unbinds the service; the client cannot be used after this.
     */
    @UiThread
    public abstract void endConnection();

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        @UiThread
        public ServiceClient build() {
            // A null Context is rejected with IllegalArgumentException; otherwise a
            // ServiceClientImpl is returned.
            if (context == null)
                throw new IllegalArgumentException("Please provide a valid Context.");
            return new ServiceClientImpl(context);
        }
    }
}
