// Stand-in for ActiveAndroid (com.activeandroid.query): SELECT builder over android.database.sqlite.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
