/*
 * Speed-limit rules of the running service: tests plant roads in its DriveState cache or let it
 * fetch them, feed GPS fixes straight to its LocationUpdater, then check the state's counters, the
 * (limit,speed) scripts the page gets and the local server's log.
 */
package drive;

import static org.junit.Assert.*;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.voice.DriveState;
import app.voice.LocationUpdater;
import app.voice.RouteLimit;
import app.voice.ViasFetcher;
import data.Marker;
import host.Device;

public class DriveRulesTest extends AppCase {

	static Location at(double lat, double lng, int kmh, Float bearing) {
		return Device.fix(lat, lng, kmh, bearing);
	}

	/**
	 * One road with a limit and its points as latitude, longitude pairs; the outer list is
	 * fixed-size, so a caller that adds roads copies it first.
	 */
	static List<RouteLimit> road(int limit, double[]... points) {
		return Arrays.asList(new RouteLimit(limit, new ArrayList<>(Arrays.asList(points))));
	}

	/** Limits the page is told, for fixes on one cached cell. */
	DriveState cell(List<RouteLimit> roads) throws Exception {
		open();
		DriveState state = host.dok().fala;
		// The key is the cell of the test fixes: -23.5505 and -46.6333 times 100 give -2355.05 and
		// -4663.33, rounded down to -2356 and -4664.
		state.viasCache.put("-2356_-4664", roads);
		return state;
	}

	@Test
	public void warningNeedsThreeFixesOverTheToleranceInARow() throws Exception {
		DriveState state = cell(road(100, new double[]{-23.5505, -46.64}, new double[]{-23.5505, -46.63}));
		LocationUpdater gps = host.dok().localizacao;
		// 107 on a 100 road leaves the count at 0; after 108 twice, a fix at 100 brings it back to
		// 0.
		gps.onLocationChanged(at(-23.5505, -46.6333, 107, null));
		assertEquals(0, state.overspeedCount);
		gps.onLocationChanged(at(-23.5505, -46.6333, 108, null));
		gps.onLocationChanged(at(-23.5505, -46.6333, 108, null));
		gps.onLocationChanged(at(-23.5505, -46.6333, 100, null));
		assertEquals(0, state.overspeedCount);
		// Three fixes at 120 in a row set the limit to 100 and leave the count at 0 again, and the
		// server must have logged a warning request for 100.
		for (int i = 0; i < 3; i++) gps.onLocationChanged(at(-23.5505, -46.6333, 120, null));
		assertEquals(100, state.currentLimit);
		assertEquals(0, state.overspeedCount);
		gps.onLocationChanged(at(-23.5505, -46.6333, 120, null));
		gps.onLocationChanged(at(-23.5505, -46.6333, 10, null));
		assertEquals(0, state.overspeedCount);
		host.settle();
		served("GET /drive/aviso-velocidade/100");
	}

	@Test
	public void nearestRoadWinsUnlessItRunsAcrossTheHeading() throws Exception {
		List<RouteLimit> roads = new ArrayList<>(road(60, new double[]{-23.5505, -46.64}, new double[]{-23.5505, -46.6260}));
		roads.addAll(road(40, new double[]{-23.556, -46.6334}, new double[]{-23.545, -46.6334}));
		roads.addAll(road(50, new double[]{-23.553, -46.639}, new double[]{-23.553, -46.637}));
		cell(roads);
		LocationUpdater gps = host.dok().localizacao;
		// With no bearing or heading east, the east-west 60 road wins; heading north or south, the
		// north-south 40 road through the fix wins; the fix at -23.553, -46.634 heading east gets
		// null.
		gps.onLocationChanged(at(-23.5505, -46.6334, 30, null));
		gps.onLocationChanged(at(-23.5505, -46.6334, 31, 90f));
		gps.onLocationChanged(at(-23.5506, -46.6334, 32, 0f));
		gps.onLocationChanged(at(-23.5508, -46.6334, 33, 180f));
		gps.onLocationChanged(at(-23.553, -46.634, 34, 90f));
		host.settle();
		assertTrue(js("(null,34)").length() > 0);
		assertTrue(js("(60,30)").length() > 0 && js("(60,31)").length() > 0);
		assertTrue(js("(40,32)").length() > 0 && js("(40,33)").length() > 0);
	}

	@Test
	public void cellKeyRoundsNegativeCoordinatesDown() throws Exception {
		open();
		host.page("definirToken", "abc");
		host.dok().localizacao.onLocationChanged(at(-23.5505, -46.6333, 50, null));
		host.settle();
		assertTrue(host.dok().fala.viasCache.get("-2356_-4664") instanceof List);
		assertTrue(host.dok().fala.pendingKeys.isEmpty());
	}

	@Test
	public void roadsRefusedWith402MeanNoLimitAndTheCacheStaysNearSixty() throws Exception {
		open();
		DriveState state = host.dok().fala;
		// Before a token is set, the fetch for key k stores the shared empty Marker list, so that
		// cell has no limit.
		new ViasFetcher(state, -23.5505, -46.6333, "k").invoke();
		assertSame(Marker.INSTANCE, state.viasCache.get("k"));
		host.page("definirToken", "abc");
		state.viasCache.clear();
		// With the cache already at 60 cells, adding the new one leaves 60 entries, among them the
		// 2 roads the server returned.
		for (int i = 0; i < 60; i++) state.viasCache.put("c" + i, Marker.INSTANCE);
		new ViasFetcher(state, -23.5505, -46.6333, "agora").invoke();
		assertEquals(60, state.viasCache.size());
		assertEquals(2, ((List) state.viasCache.get("agora")).size());
	}

	@Test
	public void speedWarningSettingReadsWritesAndFollowsTheService() throws Exception {
		open();
		// -1 only reads the setting; 7 turns it off and the service drops its DriveState, 1 turns
		// it on and builds a new one.
		assertEquals(true, host.page("avisoLimite", -1));
		assertEquals(false, host.page("avisoLimite", 7));
		assertNull(host.dok().fala);
		assertEquals(true, host.page("avisoLimite", 1));
		assertNotNull(host.dok().fala);
	}
}
