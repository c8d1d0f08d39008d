/*
 * Two instances cooperate. The one without a result runs as Function0 on a worker and posts a
 * second instance to the activity's UI thread. That second instance carries a TaskResult with the
 * parsed JSON or null. It shows nothing when the activity is finishing or destroyed, or when the
 * service has alertaAtivo set, and showErrors controls whether failures and up-to-date results get
 * a toast.
 */
package app.voice;

import android.widget.Toast;

import com.opdok.drive.DokService;
import com.opdok.drive.MainActivity;

import java.lang.ref.Reference;

import org.json.JSONObject;

import base.TaskResult;
import common.StreamUtils;
import core.HttpResult;
import dialog.DialogBuilder;
import dialog.DialogParams;
import kotlin.jvm.functions.Function0;

/**
 * A version check. invoke() fetches the version JSON on a worker thread and hands it to run(), which
 * handles the result on the UI thread, either offering an update dialog or showing a toast.
 */
public final class UpdateCheckTask implements Runnable, Function0 {
    public final MainActivity activity;
    public final TaskResult result;
    public final boolean showErrors;

    public UpdateCheckTask(MainActivity mainActivity, TaskResult taskResult, boolean z) {
        this.activity = mainActivity;
        this.result = taskResult;
        this.showErrors = z;
    }

    public UpdateCheckTask(MainActivity mainActivity, boolean z) {
        this(mainActivity, null, z);
    }

    @Override
    public final Object invoke() {
        // Stays null on a null result, a non-200 reply, a request error or bad JSON, and run()
        // treats all of these as a failed check.
        JSONObject version = null;
        try {
            HttpResult result = DokService.requisicao(this.activity, "GET", "/drive/versao", null);
            if (result != null && ((Number) result.code).intValue() == 200) {
                version = new JSONObject((String) result.body);
            }
        } catch (Exception unused) {
        } finally {
            // StreamUtils.updateChecking is reset in finally, on success and failure alike.
            StreamUtils.updateChecking = false;
        }
        // run() dereferences result, so it must only run on an instance built with a TaskResult,
        // never on one from the two-argument constructor.
        this.activity.runOnUiThread(new UpdateCheckTask(this.activity, new TaskResult(version), this.showErrors));
        return version;
    }

    @Override
    public final void run() {
        DokService dokService;
        MainActivity mainActivity = this.activity;
        JSONObject jSONObject = (JSONObject) this.result.value;
        if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
            Reference reference = DokService.instance;
            if (reference == null || (dokService = (DokService) reference.get()) == null || !dokService.alertaAtivo) {
                boolean z = this.showErrors;
                if (jSONObject == null) {
                    if (z) {
                        Toast.makeText(mainActivity, "Não consegui verificar agora. Confira a internet e tente de novo.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    int optInt = jSONObject.optInt("versionCode", 0);
                    String optString = jSONObject.optString("versionName", "");
                    final String optString2 = jSONObject.optString("url", "");
                    // An update is offered only when versionCode exceeds 17 and the URL has the
                    // expected download prefix; versionCode 18 with any other URL falls through to
                    // the up-to-date toast.
                    if (optInt > 17 && optString2.startsWith("https://dash.vendor.example/downloads/")) {
                        DialogBuilder dialogBuilder = new DialogBuilder(mainActivity);
                        DialogParams textParams = dialogBuilder.params;
                        textParams.title = "Nova versão do Acme Rota";
                        textParams.message = "A versão " + optString + " está disponível (você está na 0.7.4). Quer atualizar agora?";
                        // The listener receives the URL so it can open it when the device has no
                        // Play Store.
                        UpdateClickListener updateClickListener = new UpdateClickListener(mainActivity, optString2);
                        DialogParams dialogParams = dialogBuilder.params;
                        dialogParams.positiveText = "Atualizar";
                        dialogParams.positiveListener = updateClickListener;
                        dialogParams.negativeText = "Depois";
                        dialogBuilder.create().show();
                    } else if (z) {
                        Toast.makeText(mainActivity, "Você já está na versão mais nova (v0.7.4).", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
