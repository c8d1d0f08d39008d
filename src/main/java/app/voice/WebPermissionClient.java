/*
 * Grants geolocation and other web permission requests only to origins that
 * MainActivity.isCentralUrl accepts, and refuses all others.
 */
package app.voice;

import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.opdok.drive.MainActivity;

public final class WebPermissionClient extends WebChromeClient {
    public final MainActivity activity;

    public WebPermissionClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String str, GeolocationPermissions.Callback callback) {
        Uri parse = Uri.parse(str);
        // The final false asks WebView not to retain the decision, so each later prompt is decided
        // again.
        callback.invoke(str, MainActivity.isCentralUrl(this.activity, parse), false);
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        Uri parse = Uri.parse(permissionRequest.getOrigin().toString());
        if (MainActivity.isCentralUrl(this.activity, parse)) {
            // Every requested resource is granted at once, with no per-resource filtering.
            permissionRequest.grant(permissionRequest.getResources());
        } else {
            permissionRequest.deny();
        }
    }
}
