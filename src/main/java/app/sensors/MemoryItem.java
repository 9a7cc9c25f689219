/*
 * Reads /proc/meminfo to get total and available memory in whole megabytes, and keeps a
 * newest-first history of used memory (total minus available) for a chart. The constructor reads
 * once. refresh rereads at most once a second and adds a point only when the read passes its
 * checks, so a failed read leaves the last good figures. The chart's sample count bounds the
 * history, and setChart can change that bound.
 */
package app.sensors;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

public class MemoryItem extends InfoItem {
    private final String memInfoPath = "/proc/meminfo";
    private int totalMb, availableMb;
    private boolean supported;
    private boolean expanded;
    /**
     * Newest point first; every point is a GraphPoint with weight 1.
     */
    private LinkedList history = new LinkedList();
    protected GraphScale chart = new GraphScale();
    private long lastReadTime; // time of the last read, used to throttle refresh()
    private String title = "RAM";

    public MemoryItem(Context context) {
        title = context.getResources().getString(R.string.Mem_Info);
        supported = readMemInfo();
        if (supported) addHistory(totalMb - availableMb);
    }

    private int parseMemLine(String line) {
        // Splits on runs of spaces: "MemTotal:    3858740 kB" yields the value 3858740 and the
        // unit kB, and 3858740 / 1024 truncates to 3768 MB. Returns -1 for an unknown unit or a
        // value that does not parse.
        String[] tokens = line.trim().split("[ ]+");
        double factor = unitFactor(tokens[2].trim());
        if (factor <= 0) return -1;
        double val;
        try {
            val = Double.parseDouble(tokens[1]);
        } catch (Exception e) {
            return -1;
        }
        return (int) (val / factor);
    }

    private boolean readMemInfo() {
        FileReader fs;
        try {
            fs = new FileReader(memInfoPath);
        } catch (FileNotFoundException e) {
            Log.d("readMem", "Could not read " + memInfoPath);
            return false;
        }

        BufferedReader buffer = new BufferedReader(fs, 500);
        String line;
        // total starts at -1, so a file without a MemTotal line fails the check below.
        int free = 0, total = -1;
        // Try-with-resources closes the buffered reader, and the file reader under it, whether or
        // not reading fails.
        try (buffer) {
            while ((line = buffer.readLine()) != null) {
                if (line.contains("MemTotal"))
                    total = parseMemLine(line);
                if (line.contains("MemFree") || line.contains("Buffers") || line.contains("Cached") || line.contains("SwapFree"))
                        free += parseMemLine(line);
            }
        } catch (IOException e) {
            Log.d("readMem", e.toString());
            return false;
        }

        // The fields change only after both sanity checks pass, so the getters keep the previous
        // good values on failure.
        if (free <= 0 || total <= 0)  // error check
            return false;
        if (free > total)
            return false;
        this.totalMb = total;
        this.availableMb = free;
        return true;
    }

    private void addHistory(float value) {
        if (history == null) return;
        GraphPoint point = new GraphPoint(value, 1f);
        // Removes the oldest point only once the list already exceeds the sample count, so it
        // settles at sampleCount + 1 points.
        if (history.size() > chart.getSampleCount())
            history.removeLast();
        history.addFirst(point);
    }

    /**
     * Divisor that turns a value in the given unit into megabytes: kB divides by 1024 and b by
     * 1024 × 1024 × 8. Unknown units give -1.
     */
    private double unitFactor(String unit) {
        if (unit.equals("kB"))
            return 1024.0;
        if (unit.equals("B"))
            return 1024.0 * 1024.0;
        if (unit.equals("MB"))
            return 1.0;
        if (unit.equals("b"))
            return (1024.0 * 1024.0) * 8;
        if (unit.equals("kb"))
            return 1024.0 * 8;
        return -1.0;
    }

    public int getAvailableMb() {
        return availableMb;
    }

    public int getTotalMb() {
        return totalMb;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setChart(GraphScale chart) {
        this.chart = chart;
    }

    public boolean refresh() {
        if (System.currentTimeMillis() - lastReadTime > 1000) {
            // The timestamp moves even when the read fails, so a failing read is also retried at
            // most once a second.
            lastReadTime = System.currentTimeMillis();
            if (readMemInfo()) {
                addHistory(totalMb - availableMb);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPlottable() {
        return expanded;
    }

    @Override
    public boolean isLogging() {
        return false;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public int getOrder() {
        return 5;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_memory;
    }

    @Override
    public String getDescription(Context context) {
        return context.getString(R.string.info_memory_available) + getAvailableMb()
                + " MB\n" + context.getString(R.string.info_memory_total) + getTotalMb() + " MB";
    }

    @Override
    public int getType() {
        return 1004;
    }

    @Override
    public boolean isGraphable() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean togglePlottable() {
        // Flips the expanded flag that isPlottable reports, and always returns true.
        expanded = !expanded;
        return true;
    }

    @Override
    public boolean toggleLogging() {
        return false;
    }


    public GraphScale getChart() {
        return chart;
    }

    public GraphPoint[] getHistoryArray() {
        GraphPoint[] points = new GraphPoint[history.size()];
        history.toArray(points);
        return points;
    }
}
