/*
 * Parses an app record from sync JSON, collects its translations, and builds the ContentValues and
 * SQL that AppUpdateTask uses to replace the app's rows in the Apps and Translations tables. The
 * delete statements are built from the record's id and package, so a caller runs them before
 * inserting the output of toContentValues and toTranslationValues. parseAppIds separately decodes
 * a cached string of packed hexadecimal ids.
 */
package app.recommend;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps application record.
 */
public class AppRecord {
    private final String deleteTranslationsSql = "DELETE FROM Translations WHERE AppId=";
    private ArrayList<TranslationEntry> translations;
    private int appId;
    private String packageName;
    private String version;

    public static int getAppId(Context context) {
        return AppDatabase.getCurrentAppId(context);
    }

    /**
     * Reads the string as fixed three-character hexadecimal ids and skips any id equal to exclude;
     * e.g. "00A01F" with exclude 31 gives [10]. Characters beyond the last full group of three are
     * ignored, and a non-hex group throws NumberFormatException. Null is returned when the string
     * is shorter than three characters or every id was excluded.
     */
    public static int[] parseAppIds(String appsForU, int exclude) {
        int length = appsForU.length();
        int count = length / 3;
        if (count == 0) return null;
        int start = 0, end = 3;
        ArrayList<Integer> appIds = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int id = Integer.parseInt(appsForU.substring(start, end), 16);
            if (id != exclude)
                appIds.add(id);
            start += 3;
            end += 3;
        }
        if (appIds.size() > 0) {
            int[] ids = new int[appIds.size()];
            for (int i = 0; i < ids.length; i++)
                ids[i] = appIds.get(i);
            return ids;
        }
        return null;
    }

    private AppRecord(JSONObject json) throws JSONException {
        appId = json.getInt("AppId");
        packageName = json.getString("Package");
        version = json.getString("Version");
    }

    /**
     * Matches on either the id or the package, so a row stored under another id for the same
     * package is removed too. Doubling each double quote keeps the package name inside its quoted
     * literal.
     */
    private String buildDeleteAppsSql(int appId, String packageName) {
        return "DELETE FROM Apps WHERE AppId=\"" + appId + "\" OR Package=\"" + packageName.replace("\"", "\"\"") + "\";";
    }

    /**
     * Both factories read the same three keys through the same constructor.
     */
    public static AppRecord fromSyncJson(JSONObject json) throws JSONException {
        return new AppRecord(json);
    }

    public static AppRecord fromListJson(JSONObject json) throws JSONException {
        return new AppRecord(json);
    }

    /**
     * Creates the list on first use. A missing or mistyped key throws JSONException to the caller,
     * while an encoding failure only logs and drops this one entry.
     */
    public void addTranslation(JSONObject json) throws JSONException {
        if (translations == null)
            translations = new ArrayList<>();
        try {
            TranslationEntry translation = new TranslationEntry(
                    json.getInt("AppId"),
                    json.getString("Lang"),
                    json.getString("Title"),
                    json.getString("Description"),
                    json.getString("AppList")
            );
            translations.add(translation);
        } catch (UnsupportedEncodingException e) {
            Log.e("Translation", "Error encoding translation: " + e.getLocalizedMessage());
        }
    }

    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put("AppId", appId);
        cv.put("Package", packageName);
        cv.put("Version", version);
        return cv;
    }

    public String getDeleteAppsSql() {
        return buildDeleteAppsSql(appId, packageName);
    }

    /**
     * Removes translations stored under this id and under id + 4096; e.g. id 5 clears the rows for
     * 5 and 4101.
     */
    public String getDeleteTranslationsSql() {
        return deleteTranslationsSql + "\"" + appId + "\" OR AppId=\"" + (appId + 4096) + "\";";
    }

    /**
     * Returns null rather than an empty array when no translations were added, and callers check
     * for that before inserting.
     */
    public ContentValues[] toTranslationValues() {
        if (translations != null && translations.size() > 0) {
            ContentValues[] cvs = new ContentValues[translations.size()];
            for (int i = 0; i < translations.size(); i++) {
                cvs[i] = translations.get(i).toContentValues();
            }
            return cvs;
        }
        return null;
    }
}
