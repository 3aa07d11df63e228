// Stand-in for ActiveAndroid (com.activeandroid.query): DELETE builder over android.database.sqlite.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
