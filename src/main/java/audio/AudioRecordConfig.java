package audio;

/**
 * Settings of one microphone recording: sample rate in Hz, AudioFormat channel config and
 * AudioFormat encoding.
 */
public class AudioRecordConfig {
    private final int sampleRate;
    private final int channelConfig;
    private final int audioFormat;

    public AudioRecordConfig(int sampleRate, int channelConfig, int audioFormat) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getAudioFormat() {
        return audioFormat;
    }
}
