/*
 * Handles each location fix by storing it on the service and sending it. For GPS fixes that carry
 * a speed, it matches the position against cached road segments to find the local speed limit.
 * Roads are cached per 0.01-degree grid cell in DriveState. A missing cell starts one ViasFetcher
 * and reports no limit for now. The matched limit and the speed go to the activity's showMessage
 * as a JavaScript call, and repeated overspeed readings start a SpeedWarningTask.
 */
package app.voice;

import android.location.Location;
import android.location.LocationListener;

import com.opdok.drive.DokService;
import com.opdok.drive.MainActivity;

import java.io.File;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import common.StreamUtils;
import kotlin.ranges.RangesKt;

public final class LocationUpdater implements LocationListener {
    public final DokService service;

    public LocationUpdater(DokService dokService) {
        this.service = dokService;
    }

    @Override
    public final void onLocationChanged(Location location) {
        DriveState driveState;
        DokService dokService = this.service;
        dokService.ultimaLocalizacao = location;
        dokService.enviarPosicao(location);
        if (Objects.equals(location.getProvider(), "gps") && (driveState = dokService.fala) != null && location.hasSpeed()) {
            // getSpeed is in metres per second, so multiplying by 3.6 gives km/h, truncated; 10
            // m/s becomes 36.
            int speed = (int) (location.getSpeed() * 3.6d);
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // The grid cell key is the 0.01-degree floor of latitude and of longitude, so
            // -23.5505, -46.6333 gives -2356_-4664.
            String key = ((int) Math.floor(latitude / 0.01d)) + "_" + ((int) Math.floor(longitude / 0.01d));
            List<RouteLimit> list = (List) driveState.viasCache.get(key);
            Integer num = null;
            if (list == null) {
                // add returns false while a fetch for this cell is pending, so only one
                // ViasFetcher runs per cell until it removes the key.
                if (driveState.pendingKeys.add(key)) {
                    StreamUtils.runAsync("drv-vias", new ViasFetcher(driveState, latitude, longitude, key), 23);
                }
                Reference reference = MainActivity.activityRef;
                if (reference != null) {
                    MainActivity mainActivity = (MainActivity) reference.get();
                    if (mainActivity != null) {
                        // With no data for the cell yet, the page is told the limit is null along
                        // with the current speed, and no overspeed check runs.
                        mainActivity.showMessage("typeof limiteAtual==='function'&&limiteAtual(null," + speed + ")");
                        return;
                    }
                    return;
                }
                return;
            }
            // Local flat projection: a degree of longitude shrinks with cos(latitude), while a
            // degree of latitude stays at 110540 m; at latitude 60, a longitude degree is about
            // 55660 m.
            double metresPerLngDegree = Math.cos(Math.toRadians(latitude)) * 111320.0d;
            double nearest = Double.MAX_VALUE;
            // Finds the nearest segment (in metres) of any cached road, penalising segments that run against the heading.
            for (RouteLimit routeLimit : list) {
                int size = routeLimit.points.size() - 1;
                for (int i = 0; i < size; i++) {
                    ArrayList<double[]> points = routeLimit.points;
                    // Points are stored as [lat, lng]; each end becomes metres east (X) and north
                    // (Y) of the current fix, which sits at the origin.
                    double startX = (points.get(i)[1] - longitude) * metresPerLngDegree;
                    double startY = (points.get(i)[0] - latitude) * 110540.0d;
                    double endX = (points.get(i + 1)[1] - longitude) * metresPerLngDegree;
                    double endY = (points.get(i + 1)[0] - latitude) * 110540.0d;
                    double dx = endX - startX;
                    double dy = endY - startY;
                    double lengthSquared = (dy * dy) + (dx * dx);
                    // Projection parameter of the origin onto the segment, kept within its two
                    // ends. A zero-length segment falls back to its start point.
                    double t = lengthSquared != 0.0d ? Math.min(RangesKt.coerceAtLeast(((-startX) * dx + (-startY) * dy) / lengthSquared, 0.0d), 1.0d) : 0.0d;
                    double closestY = (dy * t) + startY;
                    // For a segment from (3,4) to (3,-4), t is 32/64 = 0.5, the closest point is
                    // (3,0) and the distance is 3 m.
                    double distance = Math.sqrt((((t * dx) + startX) * ((t * dx) + startX)) + (closestY * closestY));
                    // Only segments within 20 m of the fix can supply the limit.
                    if (!(distance > 20.0d)) {
                        if (location.hasBearing() && lengthSquared > 1.0d) {
                            // atan2(dx, dy) gives a compass bearing. Both angles are taken modulo
                            // 180 so driving either way along a road counts as aligned. lengthSquared > 1
                            // skips segments shorter than 1 m.
                            double angle = Math.abs((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 180.0d - (location.getBearing() + 360.0d) % 180.0d);
                            // The min folds the difference into 0 to 90, so 160 counts as 20. A
                            // crossing road 5 m away scores 35 and loses to an aligned road 15 m
                            // away.
                            if (Math.min(180.0d - angle, angle) > 35.0d) {
                                distance += 30.0d;
                            }
                        }
                        // Only a strictly smaller distance wins, so on a tie the first segment
                        // seen keeps its limit.
                        if (distance < nearest) {
                            num = routeLimit.limit;
                            nearest = distance;
                        }
                    }
                }
            }
            Reference reference2 = MainActivity.activityRef;
            if (reference2 != null) {
                MainActivity mainActivity2 = (MainActivity) reference2.get();
                if (mainActivity2 != null) {
                    // A guarded JavaScript call, so the page runs it only when limiteAtual is
                    // defined; a limit of 60 and a speed of 72 give ...limiteAtual(60,72).
                    StringBuilder sb2 = new StringBuilder("typeof limiteAtual==='function'&&limiteAtual(");
                    sb2.append(num == null ? "null" : num);
                    sb2.append(',');
                    sb2.append(speed);
                    sb2.append(')');
                    mainActivity2.showMessage(sb2.toString());
                }
            }
            // When no limit matched or the speed is under 15 km/h, the counter resets, so slow
            // traffic never builds up warnings.
            if (num == null || speed < 15) {
                driveState.overspeedCount = 0;
                return;
            }
            // The tolerance is 7 percent of the limit, and at least 5 km/h: a limit of 60 gives 5
            // (4.2 truncates to 4), and a limit of 100 gives 7.
            int max = Math.max(5, (int) (num.intValue() * 0.07d));
            // Being at or under the limit resets the count. If the last warning was for this same
            // limit, it is cleared so that a later overspeed can warn again at once.
            if (speed <= num.intValue()) {
                driveState.overspeedCount = 0;
                if (driveState.currentLimit == num.intValue()) {
                    driveState.currentLimit = 0;
                }
            } else if (speed > num.intValue() + max) {
                driveState.overspeedCount++;
                long currentTimeMillis = System.currentTimeMillis();
                // A warning needs three readings above the tolerance with no reset between them.
                // It repeats for the same limit at most once per 60 s, while a different limit
                // warns after three readings.
                if (driveState.overspeedCount >= 3 && (driveState.currentLimit != num.intValue() || currentTimeMillis - driveState.limitSetTime > 60000)) {
                    driveState.currentLimit = num.intValue();
                    driveState.limitSetTime = currentTimeMillis;
                    driveState.overspeedCount = 0;
                    // The audio file name depends only on the limit, for example
                    // aviso_limite_60.wav in the cache directory.
                    StreamUtils.runAsync("drv-aviso", new SpeedWarningTask(new File(driveState.service.getCacheDir(), "aviso_limite_" + num.intValue() + ".wav"), num.intValue(), driveState), 23);
                }
            }
        }
    }
}
