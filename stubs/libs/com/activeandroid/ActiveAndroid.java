// Stand-in for ActiveAndroid (com.activeandroid): opens one SQLite database through android.database.sqlite.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static Context appContext;
    private static final Set<Class<?>> tables = new HashSet<>();

    private ActiveAndroid() {
    }

    /** Opens the database of this application; a new application context opens its own. */
    public static synchronized void initialize(Context context, boolean loggingEnabled) {
        if (helper == null || appContext != context.getApplicationContext()) {
            if (helper != null) helper.close();
            appContext = context.getApplicationContext();
            tables.clear();
            // Fixed name and version, with empty create and upgrade hooks: unlike ActiveAndroid,
            // which reads AA_DB_NAME and AA_DB_VERSION from the manifest and builds every model's
            // table here, tables come from Model.db on first use.
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "ActiveAndroid.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /** True the first time a table is asked for in the open database. */
    static synchronized boolean firstUse(Class<?> table) {
        return tables.add(table);
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) throw new IllegalStateException("ActiveAndroid.initialize() was not called");
        return helper.getWritableDatabase();
    }
}
