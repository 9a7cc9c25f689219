/*
 * Holds one translated title, description and app list for an app and language, and maps them to a
 * Translations row whose column names match.
 */
package app.recommend;

import android.content.ContentValues;

import java.io.UnsupportedEncodingException;

public class TranslationEntry {
    int appId;
    String lang, title, description, appList;

    /**
     * Title and description are encoded to bytes in the platform default charset and decoded back
     * as UTF-8. A null title or description throws NullPointerException.
     */
    public TranslationEntry(int appId, String lang, String title, String description, String appList) throws UnsupportedEncodingException {
        this.appId = appId;
        this.lang = lang;
        this.title = new String(title.getBytes(), "UTF-8");
        this.description = new String(description.getBytes(), "UTF-8");
        this.appList = appList;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("AppId", appId);
        cv.put("Lang", lang);
        cv.put("Title", title);
        cv.put("Description", description);
        cv.put("AppList", appList);
        return cv;
    }
}
