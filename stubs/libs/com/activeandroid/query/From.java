// Stand-in for ActiveAndroid (com.activeandroid.query): the FROM part of a Select or Delete; the
// where values are passed to SQLite as parameters.
package com.activeandroid.query;

import com.activeandroid.Model;
import java.util.List;

public final class From {
    private final Class<? extends Model> table;
    private final boolean delete;
    private String where;
    private Object[] args;
    private String orderBy;

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** Returns the selected rows; a Delete removes the rows and returns null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (delete) {
            Model.delete(table, where, args);
            return null;
        }
        return (List<T>) Model.query(table, where, args, orderBy, null);
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<T> rows = (List<T>) Model.query(table, where, args, orderBy, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
