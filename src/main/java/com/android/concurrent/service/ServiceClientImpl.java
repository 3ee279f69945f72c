/*
 * Binds the store package's referrer service by its action and keeps the connection and the binder
 * interface in fields. connect reports its outcome only through the registered listener, so
 * registerListener must come first. getRemote sends the app's package name and wraps the answering
 * Bundle. It works only between a successful connection and either a disconnect or endConnection,
 * which unbinds and drops the binder.
 */
package com.android.concurrent.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.android.common.SdkLog;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/**
 * Binds the Play Store's install-referrer service and asks it through its binder interface.
 */
class ServiceClientImpl extends ServiceClient {
    static final String SERVICE_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    static final String SERVICE_PACKAGE = "com.android.vending";

    private final Context context;
    private ServiceListener listener;
    private ServiceConnection connection;
    private IGetInstallReferrerService service;

    ServiceClientImpl(Context context) {
        // The application context is kept so the binding does not hold an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void registerListener(@NonNull ServiceListener listener) {
        this.listener = listener;
    }

    /**
     * The listener hears the result once the service is bound, or at once when it cannot be.
     */
    @Override
    public void connect() {
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IGetInstallReferrerService.Stub.asInterface(binder);
                SdkLog.log("Referrer#connected " + name);
                // A null binder gives a null interface, which is reported as SERVICE_UNAVAILABLE.
                listener.onInstallReferrerSetupFinished(service != null
                        ? ServiceListener.OK : ServiceListener.SERVICE_UNAVAILABLE);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                listener.onInstallReferrerServiceDisconnected();
            }
        };
        // When the bind fails, the listener is told at once on the caller's thread, and the
        // connection is dropped so endConnection will not unbind it.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onInstallReferrerSetupFinished(ServiceListener.SERVICE_UNAVAILABLE);
        }
    }

    @Override
    public RemoteService getRemote() throws RemoteException {
        // Asking before an OK setup, or after a disconnect, throws instead of calling the service.
        if (service == null)
            throw new IllegalStateException("Service not connected.");
        Bundle request = new Bundle();
        request.putString("package_name", context.getPackageName());
        return new RemoteService(service.getInstallReferrer(request));
    }

    @Override
    public void endConnection() {
        // A second call skips the unbind because the connection was already cleared.
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }
}
