/*
 * Holds the latest noise level in dB, a text description of the microphone configuration and a
 * bounded list of graph points. Each update call stores the level and refreshes the configuration
 * text when a configuration is given. It also adds a point when the time delta is not negative.
 * Points are clamped to 0 to 100 dB to fit the graph scale built in the constructor, and are kept
 * newest first.
 */
package app.sensors;

import android.Manifest;
import android.content.Context;
import android.media.AudioFormat;

import audio.AudioRecordConfig;

import java.util.LinkedList;

public class NoiseLevelInfo extends InfoItem
{
    private final Context context;

    /**
     * Shown as "-200 dB" until the first update.
     */
    private int level = -200;
    private String sampleRateText = " - ";
    private String encodingText = " - ";
    private String channelText = " - ";

    // List used to store sample values
    private LinkedList samples = new LinkedList();
    // Scale of the noise level graph
    private GraphScale graph = new GraphScale();
    private final float sampleCount = 200f;
    private final float sampleInterval = 150f;

    private boolean graphShown;
    private boolean samplesShown;

    public NoiseLevelInfo(Context context)
    {
        this.context = context;

        // Replaces the default scale from the field initializer with 200 points, an interval of
        // 150 and fixed 0 to 100 dB labels.
        graph = new GraphScale(sampleCount, sampleInterval);
        graph.setTitle("none");
        graph.setUnit("[dB]");
        graph.setShortLabels(new String[] { "30", "15", "0" });
        graph.setLongLabels(new String[] { "100", "75", "50", "25", "0" });
    }

    private void addSample(float y, float sampleTime)
    {
        if (samples != null)
        {
            // Clamps to the graph range: 120 becomes 100 and -5 becomes 0.
            if (y > 100)
            {
                y = 100;
            }
            else if (y < 0)
            {
                y = 0;
            }

            // Scales elapsed time by the sample interval (150 ms), so a delta of 300 becomes 2.
            sampleTime /= sampleInterval;

            if (sampleTime <= 0)
            {
                sampleTime = 0;
            }

            // Store temporary static sample X,Y values
            GraphPoint point = new GraphPoint(y, sampleTime);

            // Drop the oldest point once the list holds more than the graph's sample count
            if (samples.size() > graph.getSampleCount())
            {
                // Removal runs before the add and only once the size exceeds the count, so the
                // list settles at one point more than the graph's sample count.
                samples.removeLast();
            }
            // The newest point goes first
            samples.addFirst(point);
        }
    }

    public String getEncodingText()
    {
        return encodingText;
    }

    public String getSampleRateText()
    {
        return sampleRateText;
    }

    public void update(AudioRecordConfig audioRecordConfig, long delta, int level)
    {
        // A null configuration keeps the previous text, so the level can be updated on its own.
        if (audioRecordConfig != null)
        {
            sampleRateText = audioRecordConfig.getSampleRate() + "Hz";
            // Any encoding other than 16-bit PCM is labelled "8 bit PCM", and any channel setting
            // other than stereo input is labelled "mono".
            encodingText = audioRecordConfig.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT ? "16 bit PCM" : "8 bit PCM";
            channelText = audioRecordConfig.getChannelConfig() == AudioFormat.CHANNEL_IN_STEREO ? "stereo" : "mono";
        }
        this.level = level;
        // A negative delta still updates the level and header but adds no graph point.
        if (delta>=0)
        {
            this.addSample(level, delta);
        }
    }

    @Override
    public Context getContext()
    {
        return context;
    }

    @Override
    public String getHeader()
    {
        return level + " dB";
    }

    @Override
    public boolean isLogging()
    {
        return samplesShown;
    }

    /**
     * Both toggles flip their flag and always report true.
     */
    @Override
    public boolean toggleLogging()
    {
        samplesShown = !samplesShown;
        return true;
    }

    @Override
    public boolean isPlottable()
    {
        return graphShown;
    }

    @Override
    public boolean togglePlottable()
    {
        graphShown = !graphShown;
        return true;
    }

    @Override
    public int getType()
    {
        return 1011;
    }

    @Override
    public String[] getRequiredPermissions()
    {
        return new String[]{ Manifest.permission.RECORD_AUDIO };
    }

    @Override
    public boolean isGraphable()
    {
        return true;
    }

    @Override
    public String getBody()
    {
        return null;
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public int getOrder()
    {
        return 11;
    }

    @Override
    public String getTitle()
    {
        return context.getResources().getString(R.string.activity_noise_level_info_title);
    }

    @Override
    public int getIconRes()
    {
        return R.drawable.icons8_audio_wave;
    }

    @Override
    public String getDescription(Context context)
    {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(getHeader() + "\n\n");

        stringBuilder.append(context.getString(R.string.mic_details_title) + ":\n");

        stringBuilder.append(context.getString(R.string.mic_details_sample_rate) + " " + getSampleRateText() + "\n");
        stringBuilder.append(context.getString(R.string.mic_details_encoding) + " " + getEncodingText() + "\n");
        stringBuilder.append(context.getString(R.string.mic_details_channels) + " " + getChannelText());

        return stringBuilder.toString();
    }

    public String getChannelText()
    {
        return channelText;
    }

    public GraphScale getGraph()
    {
        return graph;
    }

    /**
     * Returns a fresh array on each call, newest point first.
     */
    public GraphPoint[] getSamples()
    {
        GraphPoint[] points = new GraphPoint[samples.size()];
        samples.toArray(points);
        return points;
    }
}
