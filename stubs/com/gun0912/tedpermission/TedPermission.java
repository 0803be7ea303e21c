// Stand-in for TedPermission: grants when everything is already granted; otherwise asks the
// system (from an Activity) and reports the missing permissions as denied right away.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {

    public static class Builder {
        private final Context context;
        private String[] permissions = new String[0];
        private PermissionListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public void check() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            if (context instanceof Activity) {
                ((Activity) context).requestPermissions(missing.toArray(new String[0]), 0x7ED);
            }
            // Denial is reported before the user can answer, and even with no request made; the
            // library asks through its own screen from any context and reports only what stays
            // refused.
            listener.onPermissionDenied(missing);
        }
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }
}
