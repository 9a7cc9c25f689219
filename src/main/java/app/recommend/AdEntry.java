/*
 * Holds one ad placement from a sync response and turns it into a row for the Advertisments table.
 * The JSON keys and the column names are the same four strings, so a parsed entry is stored field
 * for field.
 */
package app.recommend;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEntry {
    public String type, pubId, provider;
    public long timeout;

    public AdEntry(String provider, String type, String pubId, long timeout) {
        this.provider = provider;
        this.type = type;
        this.pubId = pubId;
        this.timeout = timeout;
    }

    /**
     * Throws JSONException if any of the four keys is missing or can't be converted, so the caller
     * can skip just this entry.
     */
    public AdEntry(JSONObject json) throws JSONException {
        this.provider = json.getString("AdProvider");
        this.type = json.getString("AdType");
        this.pubId = json.getString("PubId");
        this.timeout = json.getLong("timeout");
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("AdProvider", provider);
        cv.put("AdType", type);
        cv.put("PubId", pubId);
        cv.put("timeout", timeout);
        return cv;
    }
}
