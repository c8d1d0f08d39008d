/*
 * Shared state for speed-limit tracking: cached road data keyed by grid cell, the set of cells
 * being fetched, and the overspeed counters that LocationUpdater reads and updates.
 */
package app.voice;

import com.opdok.drive.DokService;

import java.util.concurrent.ConcurrentHashMap;

public final class DriveState {
    public final DokService service;
    public final ConcurrentHashMap<String, Object> viasCache = new ConcurrentHashMap<>();
    /**
     * A concurrent key set, so adding a cell key acts as a claim and only one fetch is started for
     * that cell.
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> pendingKeys = ConcurrentHashMap.newKeySet();
    public int currentLimit;
    public long limitSetTime;
    public int overspeedCount;
    public final DokCallbackTask speechPlayer;
    public final DokFetcher server;
    public final DokCallbackTask alarmPlayer;

    public DriveState(DokService service, DokFetcher server, DokCallbackTask speechPlayer, DokCallbackTask alarmPlayer) {
        this.service = service;
        this.server = server;
        this.speechPlayer = speechPlayer;
        this.alarmPlayer = alarmPlayer;
    }
}
