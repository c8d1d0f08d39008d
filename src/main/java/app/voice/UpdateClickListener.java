/*
 * Handles the update dialog's positive button. It opens the app's store page through a market URI
 * when StreamUtils reports a Play Store, and otherwise opens the download URL with a toast
 * explaining how to install. If starting that fails, it retries once with the store's web page or
 * the same URL and ignores a second failure.
 */
package app.voice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.opdok.drive.MainActivity;

import common.StreamUtils;
import support.UrlHelper;

public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String updateUrl;

    public UpdateClickListener(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.updateUrl = str;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Context context = this.activity;
        String str = this.updateUrl;
        String packageName = context.getPackageName();
        // hasPlayStore is asked again below and in the fallback, so all three choices assume it
        // gives the same answer each time.
        String concat = StreamUtils.hasPlayStore(context) ? UrlHelper.concat("market://details?id=", packageName) : str;
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(concat)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            if (!StreamUtils.hasPlayStore(context)) {
                Toast.makeText(context, "Baixando a versão nova. Quando terminar, toque no arquivo e em \"Instalar\".", Toast.LENGTH_LONG).show();
            }
        } catch (Exception unused) {
            try {
                // The fallback intent has no new-task flag and shows no toast.
                Intent flags = new Intent("android.intent.action.VIEW", Uri.parse(StreamUtils.hasPlayStore(context) ? "https://play.google.com/store/apps/details?id=" + packageName : str));
                context.startActivity(flags);
            } catch (Exception unused2) {
            }
        }
    }
}
