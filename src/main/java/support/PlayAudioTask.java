package support;

import com.opdok.drive.DokService;

import java.io.File;

/** Playback on the service: kind 2 plays base64 audio, any other kind (1) an audio file. */
public final class PlayAudioTask implements Runnable {
	public final DokService service;
	public final int kind;
	public final Object audio;

	public PlayAudioTask(DokService service, int kind, Object audio) {
		this.service = service;
		this.kind = kind;
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (kind == 2) service.tocarAudioBase64((String) audio);
		else service.tocarArquivo((File) audio);
	}
}
