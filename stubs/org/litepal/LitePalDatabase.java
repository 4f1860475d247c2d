// Stand-in for LitePal's storage: one SQLite table per model class, columns from the model's fields read by reflection.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The key column is called baseObjId here, whereas LitePal's own tables name that column id.
 */
public final class LitePalDatabase {
    /** The row key column; its value is the model's baseObjId. */
    public static final String ID = "baseObjId";

    private static final Pattern WORD = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();
    private static Context appContext;
    private static SQLiteDatabase database;

    private LitePalDatabase() {
    }

    static synchronized void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static synchronized SQLiteDatabase database() {
        if (database == null) {
            if (appContext == null) {
                throw new IllegalStateException("LitePal.initialize(Context) was not called");
            }
            database = appContext.openOrCreateDatabase(databaseName(), Context.MODE_PRIVATE, null);
        }
        return database;
    }

    /** The name set by assets/litepal.xml (dbname), else "litepal". */
    private static String databaseName() {
        // Without litepal.xml or a dbname entry the file is litepal.db, whereas LitePal will not
        // run without a database name in litepal.xml.
        String name = "litepal";
        try (InputStream in = appContext.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "dbname".equals(parser.getName())) {
                    name = parser.getAttributeValue(null, "value");
                }
            }
        } catch (Exception ignored) {
            // no litepal.xml: the default name
        }
        return name.endsWith(".db") ? name : name + ".db";
    }

    /** The stored fields: every non-static field of a supported type, from the class up to LitePalSupport. */
    private static synchronized List<Field> columns(Class<?> modelClass) {
        List<Field> fields = COLUMNS.get(modelClass);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && sqlType(field.getType()) != null) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            COLUMNS.put(modelClass, fields);
            // A table is made the first time a model class is used, whereas LitePal creates the
            // tables for the classes listed as mappings in litepal.xml.
            createTable(modelClass, fields);
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
                || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        // Any other field type, such as another model or a list, gets no column and is not saved,
        // where LitePal maps those as associations or as extra tables.
        return type == byte[].class ? "BLOB" : null;
    }

    private static void createTable(Class<?> modelClass, List<Field> fields) {
        // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a field added later
        // gets no column, whereas LitePal alters its tables when the version in litepal.xml rises.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
                .append(" (\"").append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
            // Only unique is honoured here, so @Column's ignore, nullable and defaultValue
            // settings have no effect, unlike LitePal, which skips ignored fields and applies the
            // other settings to the column.
            Column column = field.getAnnotation(Column.class);
            if (column != null && column.unique()) {
                sql.append(" UNIQUE");
            }
        }
        database().execSQL(sql.append(")").toString());
    }

    private static String table(Class<?> modelClass) {
        return "\"" + modelClass.getSimpleName() + "\"";
    }

    /** Quotes the column names in a where clause or order, so names such as key or delete stay columns. */
    private static String quoteColumns(Class<?> modelClass, String clause) {
        if (clause == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        names.add(ID.toLowerCase());
        for (Field field : columns(modelClass)) {
            names.add(field.getName().toLowerCase());
        }
        Matcher matcher = WORD.matcher(clause);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String word = matcher.group();
            matcher.appendReplacement(out, names.contains(word.toLowerCase()) ? "\"" + word + "\"" : word);
        }
        return matcher.appendTail(out).toString();
    }

    public static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                String name = "\"" + field.getName() + "\"";
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Date) {
                    values.put(name, ((Date) value).getTime());
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else if (value instanceof Number && sqlType(field.getType()).equals("INTEGER")) {
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).doubleValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public static long insert(Class<?> modelClass, ContentValues values) {
        columns(modelClass);
        return database().insert(table(modelClass), null, values);
    }

    public static int update(Class<?> modelClass, ContentValues values, String where, String[] args) {
        columns(modelClass);
        return database().update(table(modelClass), values, quoteColumns(modelClass, where), args);
    }

    public static int delete(Class<?> modelClass, String where, String[] args) {
        columns(modelClass);
        return database().delete(table(modelClass), quoteColumns(modelClass, where), args);
    }

    /** The row keys of the rows that match the conditions ("did = ?", args...). */
    public static long[] ids(Class<?> modelClass, String[] conditions) {
        String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
        try (Cursor cursor = database().query(table(modelClass), new String[]{ID},
                quoteColumns(modelClass, conditions[0]), args, null, null, ID)) {
            long[] ids = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            return ids;
        }
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String order, String limit) {
        List<Field> fields = columns(modelClass);
        List<T> result = new ArrayList<>();
        // With no order given, rows come sorted by row key, whereas LitePal sets no ORDER BY and
        // leaves the order to SQLite.
        String orderBy = order != null ? quoteColumns(modelClass, order) : "\"" + ID + "\"";
        try (Cursor cursor = database().query(table(modelClass), null, quoteColumns(modelClass, where), args,
                null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                T model = newInstance(modelClass);
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(model, read(cursor, index, field.getType()));
                    }
                }
                Field key = LitePalSupport.class.getDeclaredField(ID);
                key.setAccessible(true);
                key.setLong(model, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == char.class || type == Character.class) {
            String text = cursor.getString(index);
            return text.isEmpty() ? null : text.charAt(0);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        return cursor.getString(index);
    }

    /** Uses the no-argument constructor, or else the shortest one with default arguments. */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> modelClass) throws ReflectiveOperationException {
        Constructor<?>[] constructors = modelClass.getDeclaredConstructors();
        Arrays.sort(constructors, Comparator.comparingInt(Constructor::getParameterCount));
        Constructor<?> constructor = constructors[0];
        constructor.setAccessible(true);
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // a primitive's default value (0, false); null for objects
            args[i] = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0) : null;
        }
        return (T) constructor.newInstance(args);
    }
}
