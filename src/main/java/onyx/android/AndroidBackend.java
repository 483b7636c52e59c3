package onyx.android;

import java.io.IOException;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;

import javax.microedition.io.file.UriUtil;
import javax.microedition.midlet.MIDlet;

import shared.onyx.service.BackendHost;
import shared.onyx.service.Lifecycle;

/**
 * The sounds of the device: built-in tones, sound files played and recorded (AMR), vibration.
 */
public class AndroidBackend implements BackendHost {

	private final ToneGenerator tones = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

	/** Plays the sound file (path or file URL) named; start plays it, onResume releases it. */
	@Override
	public Lifecycle openLayer(String locale) {
		final MediaPlayer player = MediaPlayer.create(MIDlet.a(), Uri.fromFile(new java.io.File(UriUtil.toAbsolutePath(locale))));
		if (player == null) {
			return null;
		}
		return new Lifecycle() {
			@Override
			public void start() {
				player.seekTo(0);
				player.start();
			}

			@Override
			public void stop() {
				player.pause();
			}

			@Override
			public void onResume() {
				player.release();
			}
		};
	}

	/** Plays the built-in tone of the alert type: a "Standard", c "Wichtig", d "Alarm". */
	@Override
	public void setListener(javax.microedition.ui.AlertType listener) {
		int tone = listener == javax.microedition.ui.AlertType.ALARM ? ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK
				: listener == javax.microedition.ui.AlertType.c ? ToneGenerator.TONE_PROP_BEEP2 : ToneGenerator.TONE_PROP_BEEP;
		tones.startTone(tone, 500);
	}

	/** Sounds can be recorded when the device has a microphone. */
	@Override
	public boolean isReady() {
		return MIDlet.a().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	/** Records into the file (path or file URL) named, as AMR; onResume releases the recorder. */
	@Override
	public Lifecycle openStream(String id) {
		final MediaRecorder recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(UriUtil.toAbsolutePath(id));
		try {
			recorder.prepare();
		} catch (IOException e) {
			recorder.release();
			return null;
		}
		return new Lifecycle() {
			@Override
			public void start() {
				recorder.start();
			}

			@Override
			public void stop() {
				recorder.stop();
			}

			@Override
			public void onResume() {
				recorder.release();
			}
		};
	}

	/** Sound files can be chosen from the sounds folder. */
	@Override
	public boolean isConnected() {
		return true;
	}

	/** Sounds can vibrate when the device has a vibrator. */
	@Override
	public boolean isOpen() {
		return vibrator().hasVibrator();
	}

	/** The extension of recorded sound files. */
	@Override
	public String getStatus() {
		return "amr";
	}

	/** Vibrates briefly. */
	@Override
	public void close() {
		vibrator().vibrate(300);
	}

	private static Vibrator vibrator() {
		return (Vibrator) MIDlet.a().getSystemService(Context.VIBRATOR_SERVICE);
	}
}
