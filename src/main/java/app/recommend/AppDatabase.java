package app.recommend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local copy of the synced records: Apps (AppRecord), Translations (TranslationEntry) and
 * Advertisments (AdEntry), with the columns those classes write.
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static AppDatabase instance;
    private final Context context;

    private AppDatabase(Context context) {
        super(context, "apps4u.db", null, 1);
        this.context = context;
    }

    /**
     * One helper per application, so a new application (as in each test) gets its own database.
     */
    private static synchronized SQLiteDatabase open(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null)
                instance.close();
            instance = new AppDatabase(app);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Apps (AppId INTEGER, Package TEXT, Version INTEGER)");
        db.execSQL("CREATE TABLE Translations (AppId INTEGER, Lang TEXT, Title TEXT, Description TEXT, AppList TEXT)");
        db.execSQL("CREATE TABLE Advertisments (AdProvider TEXT, AdType TEXT, PubId TEXT, timeout INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static int queryInt(Context context, String sql, String... args) {
        Cursor cursor = open(context).rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The id the server gave this package in a full sync; 0 before the first one.
     */
    public static int getCurrentAppId(Context context) {
        return queryInt(context, "SELECT AppId FROM Apps WHERE Package=?", context.getPackageName());
    }

    /**
     * The stored version of the app record; 0 when there is none, so the server sends it whole.
     */
    public static int getVersion(Context context, int appId) {
        return queryInt(context, "SELECT Version FROM Apps WHERE AppId=?", appId + "");
    }

    public static String getPackage(Context context, int appId) {
        Cursor cursor = open(context).rawQuery("SELECT Package FROM Apps WHERE AppId=?", new String[]{appId + ""});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The first synced ad of the given type, or null when the table holds none.
     */
    public static AdEntry getAdEntry(Context context, String type) {
        Cursor cursor = open(context).rawQuery("SELECT AdProvider, AdType, PubId, timeout FROM Advertisments WHERE AdType=?", new String[]{type});
        try {
            return cursor.moveToFirst() ? new AdEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)) : null;
        } finally {
            cursor.close();
        }
    }

    public static void execSql(Context context, String sql) {
        open(context).execSQL(sql);
    }

    public static long insert(Context context, String table, ContentValues values) {
        return open(context).insert(table, null, values);
    }

    public static void insertAll(Context context, String table, ContentValues[] values) {
        SQLiteDatabase db = open(context);
        db.beginTransaction();
        try {
            for (ContentValues cv : values)
                db.insert(table, null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The ids in the AppList of appId's translation for lang, without appId itself; null when
     * there is no such translation or the list names no other app.
     */
    public static int[] getRecommendedAppIds(Context context, int appId, String lang) {
        Cursor cursor = open(context).rawQuery("SELECT AppList FROM Translations WHERE AppId=? AND Lang=?", new String[]{appId + "", lang});
        try {
            return cursor.moveToFirst() ? AppRecord.parseAppIds(cursor.getString(0), appId) : null;
        } finally {
            cursor.close();
        }
    }
}
