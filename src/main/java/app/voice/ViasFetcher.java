/*
 * Fetches road segments with speed limits for one grid cell and stores them in
 * DriveState.viasCache under that cell's key. The reply's vias array becomes a list of RouteLimit,
 * each with limit v and points p as [lat, lng] pairs. A 402 reply stores Marker.INSTANCE instead,
 * and other failures store nothing. The key always leaves pendingKeys at the end, so a later fix
 * in an uncached cell can fetch again.
 */
package app.voice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import base.BaseTask;
import core.HttpResult;
import kotlin.Unit;
import data.Marker;
import kotlin.jvm.functions.Function0;

public final class ViasFetcher extends BaseTask implements Function0 {
    public final DriveState state;
    public final double lat;
    public final double lng;
    public final String key;

    public ViasFetcher(DriveState driveState, double d, double d2, String str) {
        this.state = driveState;
        this.lat = d;
        this.lng = d2;
        this.key = str;
    }

    @Override
    public final Object invoke() {
        final String str = this.key;
        final DriveState driveState = this.state;
        try {
            // lat and lng are the fix itself, not the cell corner, appended with default double
            // formatting.
            HttpResult requisicaoRaw = (HttpResult) this.state.server.requisicaoRaw("/drive/vias?lat=" + this.lat + "&lng=" + this.lng);
            if (requisicaoRaw != null && ((Number) requisicaoRaw.code).intValue() == 200) {
                // A reply without vias, p or v throws here, is caught below and leaves the cell
                // uncached.
                JSONArray jSONArray = new JSONObject((String) requisicaoRaw.body).getJSONArray("vias");
                ArrayList arrayList = new ArrayList(jSONArray.length());
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    JSONArray jSONArray2 = jSONObject.getJSONArray("p");
                    ArrayList arrayList2 = new ArrayList(jSONArray2.length());
                    int length2 = jSONArray2.length();
                    for (int i2 = 0; i2 < length2; i2++) {
                        arrayList2.add(new double[]{jSONArray2.getJSONArray(i2).getDouble(0), jSONArray2.getJSONArray(i2).getDouble(1)});
                    }
                    arrayList.add(new RouteLimit(jSONObject.getInt("v"), arrayList2));
                }
                driveState.viasCache.put(str, arrayList);
                // Keeps the cache bounded by dropping the first key other than the current one.
                if (driveState.viasCache.size() > 60) {
                    Set<String> keySet = driveState.viasCache.keySet();
                    Object next;
                    // A ConcurrentHashMap key set is not a List, so the iterator branch takes
                    // whichever key iteration yields first, which need not be the oldest.
                    if (keySet instanceof List) {
                        List keyList = (List) keySet;
                        next = keyList.isEmpty() ? null : keyList.get(0);
                    } else {
                        Iterator<String> iterator = keySet.iterator();
                        next = iterator.hasNext() ? iterator.next() : null;
                    }
                    String str2 = (String) next;
                    // If that first key is the one just stored, nothing is removed and the cache
                    // stays above 60 until a later put.
                    if (str2 != null && !str2.equals(str)) {
                        driveState.viasCache.remove(str2);
                    }
                }
            } else if (requisicaoRaw != null && ((Number) requisicaoRaw.code).intValue() == 402) {
                driveState.viasCache.put(str, Marker.INSTANCE);
            }
        } catch (Exception unused) {
        } finally {
            driveState.pendingKeys.remove(str);
        }
        return Unit.INSTANCE;
    }
}
