/*
 * Stand-in for the outside library nl.elements.android.framework.eidatabase, which no registry
 * serves: a small working replacement over Android's SQLite with only the members the app calls.
 */
package nl.elements.android.framework.eidatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class EIDatabase {

    private static EIDatabase sInstance;
    private final SQLiteDatabase mDb;

    private EIDatabase(SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * Opens the named database and makes it the one getInstance() returns. A new database is
     * first filled from the SQL asset schemaAsset, whose statements end with ';'.
     */
    public static synchronized EIDatabase open(final Context context, String name, final String schemaAsset) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                try {
                    InputStream in = context.getAssets().open(schemaAsset);
                    Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";");
                    while (statements.hasNext()) {
                        String sql = statements.next().trim();
                        if (sql.length() > 0) {
                            db.execSQL(sql);
                        }
                    }
                    in.close();
                } catch (IOException e) {
                    throw new IllegalStateException("Schema " + schemaAsset + " not readable", e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        if (sInstance != null && sInstance.mDb.isOpen()) {
            sInstance.mDb.close();
        }
        sInstance = new EIDatabase(helper.getWritableDatabase());
        return sInstance;
    }

    public static synchronized EIDatabase getInstance() throws EIDatabaseException {
        if (sInstance == null) {
            throw new EIDatabaseException("No database is open");
        }
        return sInstance;
    }

    public SQLiteDatabase getDb() {
        return mDb;
    }

    public void executeQuery(String sql) {
        mDb.execSQL(sql);
    }

    public void executeQuery(String sql, String[] values) {
        mDb.execSQL(sql, values);
    }
}
