/*
 * Background request task with two modes chosen by kind. Kind 0 sends a recorded WAV as base64,
 * with an optional transcript, local time, ride flag and last position, to /drive/fala. It then
 * applies the returned action flags and queues any reply audio on the service handler. Any other
 * kind posts payload as JSON to the path held in audioBase64 and, on HTTP 409, posts
 * ServiceActionTask code 5. Exceptions, checked ones included, are rethrown unchanged.
 */
package app.voice;

import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import com.opdok.drive.DokService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import base.BaseTask;
import core.HttpResult;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import support.PlayAudioTask;

public final class ServerRequestTask extends BaseTask implements Function0 {
    /**
     * Holds the audio for kind 0 and the request path for other kinds.
     */
    public final String audioBase64;
    /**
     * A String transcript for kind 0, and a JSONObject body otherwise.
     */
    public final Object payload;
    public final DokService service;
    public final int kind;

    public ServerRequestTask(DokService dokService, String str, Object obj, int i) {
        super();
        this.kind = i;
        this.service = dokService;
        this.audioBase64 = str;
        this.payload = obj;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    DokService dokService2 = this.service;
                    Calendar instance = Calendar.getInstance();
                    JSONObject request = new JSONObject().put("audio_base64", this.audioBase64).put("mime", "audio/wav");
                    String str2 = (String) this.payload;
                    // Texts shorter than 3 characters send audio only, without transcript, hour,
                    // date or flags; "ok" is left out, for example.
                    if (str2.length() >= 3) {
                        // dia_local is formatted with Locale.US, so its digits stay ASCII whatever
                        // the device locale.
                        request.put("texto", str2).put("hora_local", instance.get(Calendar.HOUR_OF_DAY)).put("dia_local", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(instance.getTime())).put("corrida_ativa", dokService2.avisoLimiteAtivo).put("falar", true);
                    }
                    Location location = dokService2.ultimaLocalizacao;
                    if (location != null) {
                        request.put("lat", location.getLatitude()).put("lng", location.getLongitude());
                    }
                    HttpResult requisicaoRaw2 = dokService2.requisicaoRaw("POST", "/drive/fala", request);
                    // Only a 200 reply is read; a null result or any other code ends the task
                    // quietly.
                    if (requisicaoRaw2 != null && ((Number) requisicaoRaw2.code).intValue() == 200) {
                        JSONObject jSONObject2;
                        try {
                            jSONObject2 = new JSONObject((String) requisicaoRaw2.body);
                        } catch (Exception unused) {
                            // A body that is not valid JSON is dropped with no further action.
                            return Unit.INSTANCE;
                        }
                        JSONObject optJSONObject = jSONObject2.optJSONObject("acao");
                        Handler handler = dokService2.handler;
                        if (optJSONObject != null) {
                            if (optJSONObject.has("corrida_ativa")) {
                                // has() is checked first so a missing key leaves the current flag
                                // alone rather than setting it false.
                                dokService2.avisoLimiteAtivo = optJSONObject.optBoolean("corrida_ativa");
                            }
                            if (optJSONObject.has("emergencia")) {
                                handler.post(new ServiceActionTask(dokService2, 1));
                            }
                            if (optJSONObject.optBoolean("abrir")) {
                                handler.post(new ServiceActionTask(dokService2, 2));
                            }
                        }
                        String optString = jSONObject2.optString("audio_base64", "");
                        // A missing or empty audio_base64 means nothing is played.
                        if (!TextUtils.isEmpty(optString)) {
                            handler.post(new PlayAudioTask(dokService2, 2, optString));
                        }
                    }
                    return Unit.INSTANCE;
                default:
                    String str = this.audioBase64;
                    JSONObject jSONObject = (JSONObject) this.payload;
                    DokService dokService = this.service;
                    HttpResult requisicaoRaw = dokService.requisicaoRaw("POST", str, jSONObject);
                    if (requisicaoRaw != null && ((Number) requisicaoRaw.code).intValue() == 409) {
                        dokService.handler.post(new ServiceActionTask(dokService, 5));
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Lets checked exceptions from org.json pass through without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
