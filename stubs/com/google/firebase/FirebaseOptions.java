/*
 * Stand-in for Firebase's app options (no Firebase here): the project id, read from the app's
 * string resource "project_id" as a build would have written it; null when the app has none.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {
    private final String projectId;

    FirebaseOptions(Context context) {
        int id = context.getResources().getIdentifier("project_id", "string", context.getPackageName());
        projectId = id == 0 ? null : context.getString(id);
    }

    public String getProjectId() {
        return projectId;
    }
}
