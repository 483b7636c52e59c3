package app.device;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import shared.onyx.service.ByteSource;
import shared.onyx.service.Disposable;
import shared.onyx.util.Logger;

/**
 * chunkSize is computed once in the constructor, so changing the static bufferSize affects only
 * recorders created afterwards.
 */
public class AudioRecorder implements ByteSource, Disposable {
	
	public static int bufferSize = 4096;    

	private Handler handler;
	private boolean recording;
	
	private int audioSource;
	private int sampleRate;
	private int channelConfig;
	private int audioFormat;
	private int bitsPerSample;
	private int chunkSize;
	
    private AudioRecord recorder = null;

	public AudioRecorder() {
		this(null);
	}
	
	public AudioRecorder(Handler handler) {
		this.handler = handler;
		this.sampleRate = 44100;
		this.channelConfig = AudioFormat.CHANNEL_IN_MONO;
		this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		this.bitsPerSample = 16;
		this.audioSource = MediaRecorder.AudioSource.MIC;
		// With the defaults this is 4096 * 16 / 8 = 8192 bytes, the buffer size handed to
		// AudioRecord.
		this.chunkSize = bufferSize * bitsPerSample / 8;
		this.recorder = createRecord();

		AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
	}

	@Override
	public int getCount() {
		// Any channel configuration other than mono or stereo reports 0 channels.
		if(channelConfig == AudioFormat.CHANNEL_IN_MONO)
			return 1;
		else if(channelConfig == AudioFormat.CHANNEL_IN_STEREO)
			return 2;
		
		return 0;
	}

	@Override
	public int getLimit() {
		// getLimit reports bits per sample (16) and getOffset the sample rate (44100).
		return bitsPerSample;
	}

	@Override
	public int getOffset() {
		return sampleRate;
	}

	@Override
	public byte[] getData() {
		return readBuffer();
	}

	@Override
	public void dispose() {
		
	}

	private byte[] readBuffer() {
		// With the defaults this is 8192 * 16 / 8 = 16384 bytes per read.
		byte[] buffer = new byte[chunkSize * bitsPerSample / 8];
		
		if(recorder != null) {
			// Unless flush() has started continuous recording, this read starts the recorder and
			// stops it again around a single read.
			boolean hasStarted = !recording;
			
			if(hasStarted)
				recorder.startRecording();
			
			recorder.read(buffer, 0, buffer.length);
			
			if(hasStarted)
				recorder.stop();
		}
		
		return buffer;
	}

	@Override
	public void flush() {
		try {
			// flush() and close() toggle continuous recording; calling either one twice in a row
			// does nothing the second time.
			if(!recording) {
				recording = true;
				recorder.startRecording();
			}
		} catch (Exception ex) {
			Logger.logErrorWithCause("AudioListenerService::start: " + ex.getMessage(), ex);
		}
	}
	
	@Override
	public void close() {
		try {
			if(recording) {
				recording = false;
				recorder.stop();
			}
		} catch (Exception ex) {
			Logger.logErrorWithCause("AudioListenerService::stop: " + ex.getMessage(), ex);
		}
	}
	
	private AudioRecord createRecord() {
		return new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, chunkSize);
	}
}
