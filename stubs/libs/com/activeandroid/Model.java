// Stand-in for ActiveAndroid (com.activeandroid): a row of the table named after the class; every
// non-static, non-transient field is a column named after the field with a capital first letter.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class Model {
    /**
     * Kept in a column named _id, whereas ActiveAndroid's default id column is named Id.
     */
    private Long id;

    public final Long getId() {
        return id;
    }

    public final Long save() {
        SQLiteDatabase db = db(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                String name = '"' + column(f) + '"';
                Object v = toSql(f.get(this));
                if (v == null) values.putNull(name);
                else if (v instanceof Long) values.put(name, (Long) v);
                else if (v instanceof Double) values.put(name, (Double) v);
                else if (v instanceof byte[]) values.put(name, (byte[]) v);
                else values.put(name, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (id == null) id = db.insertOrThrow(table(getClass()), null, values);
        else db.update(table(getClass()), values, "_id = ?", new String[]{id.toString()});
        return id;
    }

    public final void delete() {
        if (id != null) db(getClass()).delete(table(getClass()), "_id = ?", new String[]{id.toString()});
    }

    /**
     * Each load builds a new object from the row, whereas ActiveAndroid first returns an instance
     * held in its entity cache, so two loads of one row here give two distinct objects.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        List<T> rows = query(type, "_id = ?", new Object[]{id}, null, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Runs a SELECT over the table of {@code type}; the values go in as SQL parameters. */
    public static <T extends Model> List<T> query(Class<T> type, String where, Object[] args, String orderBy, String limit) {
        List<T> out = new ArrayList<>();
        try (Cursor c = db(type).query(table(type), null, where, params(args), null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                T row = type.getDeclaredConstructor().newInstance();
                ((Model) row).id = c.getLong(c.getColumnIndexOrThrow("_id"));
                for (Field f : columns(type)) {
                    int i = c.getColumnIndexOrThrow(column(f));
                    if (!c.isNull(i)) f.set(row, read(f.getType(), c, i));
                }
                out.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public static void delete(Class<? extends Model> type, String where, Object[] args) {
        db(type).delete(table(type), where, params(args));
    }

    static String table(Class<?> type) {
        return '"' + type.getSimpleName() + '"';
    }

    static String[] params(Object[] args) {
        if (args == null || args.length == 0) return null;
        String[] out = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object v = toSql(args[i]);
            out[i] = v == null ? null : v.toString();
        }
        return out;
    }

    private static Object toSql(Object v) {
        if (v == null || v instanceof byte[] || v instanceof String) return v;
        if (v instanceof Boolean) return ((Boolean) v) ? 1L : 0L;
        if (v instanceof Float || v instanceof Double) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Date) return ((Date) v).getTime();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Model) return ((Model) v).id;
        return v.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Class<?> t, Cursor c, int i) {
        if (t == String.class) return c.getString(i);
        if (t == Long.class || t == long.class) return c.getLong(i);
        if (t == Integer.class || t == int.class) return c.getInt(i);
        if (t == Boolean.class || t == boolean.class) return c.getLong(i) != 0;
        if (t == Float.class || t == float.class) return c.getFloat(i);
        if (t == Double.class || t == double.class) return c.getDouble(i);
        if (t == byte[].class) return c.getBlob(i);
        if (t == Date.class) return new Date(c.getLong(i));
        if (t.isEnum()) return Enum.valueOf((Class<Enum>) t, c.getString(i));
        if (Model.class.isAssignableFrom(t)) return load((Class<Model>) t, c.getLong(i));
        throw new IllegalArgumentException("Unsupported column type " + t);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t.isEnum()) return "TEXT";
        if (t == byte[].class) return "BLOB";
        if (t == Float.class || t == float.class || t == Double.class || t == double.class) return "REAL";
        return "INTEGER";
    }

    private static String column(Field f) {
        return Character.toUpperCase(f.getName().charAt(0)) + f.getName().substring(1);
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> out = new ArrayList<>();
        for (Class<?> k = type; k != Model.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()) continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    static synchronized SQLiteDatabase db(Class<?> type) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (ActiveAndroid.firstUse(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type))
                    .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type)) sql.append(", \"").append(column(f)).append("\" ").append(sqlType(f.getType()));
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }
}
