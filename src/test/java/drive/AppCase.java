package drive;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import com.opdok.drive.MainActivity;

import app.voice.AudioRecorder;
import common.StreamUtils;
import host.Device;
import host.Host;
import server.DriveServer;

/** The app as the start opens it, against the server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.HostWebView.class)
public abstract class AppCase {
	DriveServer server;
	Host host;

	@Before
	public void device() throws Exception {
		server = DriveServer.start(0, new File("stubs/server"));
		Host.scripts.clear();
		StreamUtils.updateChecking = false;
		StreamUtils.lastUpdateCheck = 0;
		AudioRecorder.playing = false;
		host = new Host(server.url());
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Opens the app; the permission request it starts with is left out of the started intents. */
	MainActivity open() {
		host.open();
		shadowOf(host.app).clearNextStartedActivities();
		return host.activity;
	}

	/** The last script evaluated in the page that contains part; fails when there is none. */
	static String js(String part) {
		for (int i = Host.scripts.size() - 1; i >= 0; i--) if (Host.scripts.get(i).contains(part)) return Host.scripts.get(i);
		fail("no script with " + part + " in " + Host.scripts);
		return null;
	}

	/** Waits up to 10 s for a script that contains part. */
	void await(String part) {
		for (int i = 0; i < 500 && Host.scripts.stream().noneMatch(script -> script.contains(part)); i++) host.pass(20);
		js(part);
	}

	/** The server's log line that contains part; fails when there is none. */
	String served(String part) {
		for (String line : server.log) if (line.contains(part)) return line;
		fail("the server got no " + part + " in " + server.log);
		return null;
	}

	void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.settle();
	}

	/** A GPS fix, a second after the last one. */
	void fix(double lat, double lng, float kmh, float bearing) {
		later(1100);
		Location fix = Device.fix(lat, lng, kmh, bearing);
		shadowOf(host.app.getSystemService(LocationManager.class)).simulateLocation(fix);
		host.settle();
	}

	/** The recognizer hears these hypotheses. */
	void hear(String... hypotheses) {
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		Bundle results = new Bundle();
		results.putStringArrayList("results_recognition", new ArrayList<>(Arrays.asList(hypotheses)));
		shadowOf(recognizer).triggerOnResults(results);
		host.settle();
	}
}
