package host;

import android.location.Location;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The device's part in the start: microphone, audio player, and what a WebView hands to its clients. */
public final class Device {

	private Device() {}

	/** How long the microphone hears sound in each recording; after that it gives no more. */
	public static volatile long heardMs = Long.MAX_VALUE;

	static final Map<AudioRecord, Microphone> microphones = Collections.synchronizedMap(new WeakHashMap<>());

	/** The microphone that a recording reads from. */
	public static ShadowAudioRecord.AudioRecordSource microphone(AudioRecord record) {
		return microphones.computeIfAbsent(record, r -> new Microphone());
	}

	/** A microphone that hears a 440 Hz tone, delivered in real time (16 kHz mono 16-bit). */
	static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		long sample;

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			try {
				Thread.sleep(size / 32);
			} catch (InterruptedException e) {
				return 0;
			}
			if (sample / 16 >= heardMs) return 0;
			for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
				short v = (short) (6000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
				data[i] = (byte) v;
				data[i + 1] = (byte) (v >> 8);
			}
			return size;
		}
	}

	/** Plays a WAV file for as long as its data lasts; anything else ends in a playback error. */
	public static ShadowMediaPlayer.MediaInfo play(DataSource source) {
		File file = new File((String) ReflectionHelpers.getField(source, "dataSource"));
		boolean wav = Wav.is(file);
		int ms = wav ? (int) Math.max(1, (file.length() - 44) / 32) : 1000;
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
		if (!wav) {
			Host.say("áudio", file.getName() + ": não é WAV");
			info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
		} else {
			Host.say("áudio", "tocando " + file.getName() + " (" + ms + " ms)");
		}
		return info;
	}

	/**
	 * A GPS fix now: km/h as typed (a hair over, so the app's truncation of m/s × 3.6 gives them
	 * back), bearing when given.
	 */
	public static Location fix(double lat, double lng, float kmh, Float bearing) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setSpeed(kmh / 3.6f + 0.001f);
		if (bearing != null) fix.setBearing(bearing);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	public static WebResourceRequest request(String url) {
		return new WebResourceRequest() {
			@Override public Uri getUrl() { return Uri.parse(url); }
			@Override public boolean isForMainFrame() { return true; }
			@Override public boolean isRedirect() { return false; }
			@Override public boolean hasGesture() { return true; }
			@Override public String getMethod() { return "GET"; }
			@Override public Map<String, String> getRequestHeaders() { return Map.of(); }
		};
	}

	/** The page at origin asks for the microphone and the camera. */
	public static PermissionRequest permission(String origin) {
		return new PermissionRequest() {
			@Override public Uri getOrigin() { return Uri.parse(origin); }
			@Override public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE}; }
			@Override public void grant(String[] resources) { Host.say("permissão web", origin + " concedida: " + String.join(", ", resources)); }
			@Override public void deny() { Host.say("permissão web", origin + " negada"); }
		};
	}

	static final class Wav {
		static boolean is(File file) {
			try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
				byte[] head = in.readNBytes(12);
				return head.length == 12 && new String(head, 0, 4, "US-ASCII").equals("RIFF")
					&& new String(head, 8, 4, "US-ASCII").equals("WAVE");
			} catch (Exception e) {
				return false;
			}
		}
	}
}
