package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Singleton that records from the microphone on its own thread while a rate is set. Each buffer
 * read gives a level in dB (20 * log10 of its RMS amplitude, so 16-bit PCM spans 0 to about 90);
 * the latest level goes to the callback once every rate milliseconds. Without RECORD_AUDIO the
 * platform refuses the AudioRecord, and nothing is reported.
 */
public class AudioRecorder {

    public interface AudioCallback {
        /**
         * Called on the recording thread.
         *
         * @param config - settings of the recording
         * @param delta  - milliseconds since the previous report (or since recording started)
         * @param level  - level of the latest buffer in dB
         */
        void onAudioData(AudioRecordConfig config, long delta, int level);
    }

    private static AudioRecorder instance = null;

    private final AudioRecordConfig config = new AudioRecordConfig(44100,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private AudioCallback callback;
    private volatile int rate;
    /**
     * The thread that currently records; a thread that is no longer this one ends its loop.
     */
    private volatile Thread recordThread;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        if (instance == null)
            instance = new AudioRecorder();
        return instance;
    }

    public void setCallback(AudioCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the report period in milliseconds and starts recording if it is not running yet.
     */
    public synchronized void setRate(int rate) {
        this.rate = rate;
        if (recordThread == null) {
            recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    record();
                }
            }, "AudioRecorder");
            recordThread.start();
        }
    }

    /**
     * Ends recording; the recording thread releases the microphone after its current read.
     */
    public synchronized void stop() {
        recordThread = null;
    }

    private void record() {
        int bufferSize = AudioRecord.getMinBufferSize(config.getSampleRate(), config.getChannelConfig(), config.getAudioFormat());
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.getSampleRate(),
                    config.getChannelConfig(), config.getAudioFormat(), bufferSize);
        } catch (Exception e) {
            Log.d("AudioRecorder", "Could not open the microphone: " + e);
            finish();
            return;
        }
        try {
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                finish();
                return;
            }
            audioRecord.startRecording();
            short[] buffer = new short[bufferSize / 2];
            long lastReport = System.currentTimeMillis();
            while (recordThread == Thread.currentThread()) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read <= 0)
                    continue;
                int level = toDecibels(buffer, read);
                long now = System.currentTimeMillis();
                if (now - lastReport >= rate) {
                    AudioCallback cb = callback;
                    if (cb != null)
                        cb.onAudioData(config, now - lastReport, level);
                    lastReport = now;
                }
            }
            audioRecord.stop();
        } catch (Exception e) {
            Log.d("AudioRecorder", "Recording stopped: " + e);
            finish();
        } finally {
            audioRecord.release();
        }
    }

    /**
     * Lets a later setRate start a new recording after this thread gave up.
     */
    private synchronized void finish() {
        if (recordThread == Thread.currentThread())
            recordThread = null;
    }

    private static int toDecibels(short[] buffer, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += buffer[i] * (double) buffer[i];
        }
        double rms = Math.sqrt(sum / count);
        // Silence (RMS below one step) reads as 0 dB.
        return rms < 1 ? 0 : (int) Math.round(20 * Math.log10(rms));
    }
}
