// Stand-in for the Play Store's install-referrer service: the binder it hands out on bind. It
// answers the referrer it was given, none when given null. The example and tests hand it in for the
// bind intent (action com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE, package
// com.android.vending).
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;
import android.util.Log;

public class GetInstallReferrerService extends IGetInstallReferrerService.Stub {
    private final String referrer;

    public GetInstallReferrerService(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public Bundle getInstallReferrer(Bundle request) {
        Log.d("InstallReferrer", "asked by " + request.getString("package_name") + ": " + referrer);
        Bundle answer = new Bundle();
        if (referrer != null)
            answer.putString("install_referrer", referrer);
        return answer;
    }
}
