/*
 * Keeps navigation inside the WebView only for URLs that MainActivity.isCentralUrl accepts, and
 * adds a small label in the corner of those pages. Other https and mailto links are passed to an
 * external viewer, and any other scheme is blocked.
 */
package app.voice;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.opdok.drive.MainActivity;

public final class WebPageClient extends WebViewClient {
    public final MainActivity activity;

    public WebPageClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri url = webResourceRequest.getUrl();
        if (MainActivity.isCentralUrl(this.activity, url)) {
            return false;
        }
        // Returning true cancels the load in the WebView, so a non-central http link is neither
        // shown nor opened elsewhere.
        if (!"https".equals(webResourceRequest.getUrl().getScheme())) {
            if (!"mailto".equals(webResourceRequest.getUrl().getScheme())) {
                return true;
            }
        }
        try {
            // If no app can handle the link, the exception is ignored and the load stays
            // cancelled.
            this.activity.startActivity(new Intent("android.intent.action.VIEW", webResourceRequest.getUrl()));
        } catch (Exception unused) {
        }
        return true;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        Uri parse = Uri.parse(str);
        if (!MainActivity.isCentralUrl(this.activity, parse)) {
            return;
        }
        // The script reuses or creates the versaoApp span, whose click calls buscarAtualizacao on
        // the OpDokDrive bridge, removes the sairApp, atualizarApp and rodapeApp elements and sets
        // the label text.
        webView.evaluateJavascript("(function(){var d=document.getElementById('versaoApp');if(!d){d=document.createElement('span');d.id='versaoApp';d.setAttribute('style','all:initial;position:fixed;right:8px;bottom:6px;font:11px sans-serif;color:#8a8f98;opacity:.75;z-index:9999;padding:6px 2px');d.onclick=function(){try{OpDokDrive.buscarAtualizacao()}catch(e){}};document.body.appendChild(d);}['sairApp','atualizarApp','rodapeApp'].forEach(function(i){var x=document.getElementById(i);if(x)x.remove();});d.textContent='v0.7.4';})()", null);
    }
}
