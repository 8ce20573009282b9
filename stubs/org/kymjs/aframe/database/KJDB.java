// Stand-in for KJFrame 1.x (org.kymjs.aframe): KJDB, keeps beans in SQLite, one table per bean class,
// one column per plain field (String, numbers, boolean), found by reflection.
package org.kymjs.aframe.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KJDB {
    private static final Map<String, KJDB> DBS = new HashMap<>();
    private final SQLiteDatabase db;

    private KJDB(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized KJDB create(Context context, String dbName) {
        KJDB kjdb = DBS.get(dbName);
        if (kjdb == null || !kjdb.db.isOpen()) {
            kjdb = new KJDB(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            DBS.put(dbName, kjdb);
        }
        return kjdb;
    }

    public void save(Object entity) {
        List<Field> fields = columns(entity.getClass());
        String table = table(entity.getClass(), fields);
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields) {
                Object v = f.get(entity);
                values.put(f.getName(), v == null ? null : String.valueOf(v));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Each save inserts a new row, since this stub sets up no id column or primary key, unlike
        // KJFrame's KJDB, which keys a bean's table on its id field.
        db.insert(table, null, values);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        List<Field> fields = columns(clazz);
        List<T> list = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM " + table(clazz, fields) + " ORDER BY rowid", null);
        try {
            while (c.moveToNext()) {
                T bean = clazz.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    String s = c.getString(c.getColumnIndexOrThrow(f.getName()));
                    if (s != null) {
                        f.set(bean, fromText(f.getType(), s));
                    }
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }

    // 建表（如不存在），返回表名
    private String table(Class<?> clazz, List<Field> fields) {
        String name = clazz.getName().replace('.', '_').replace('$', '_');
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i > 0 ? ", " : "").append('"').append(fields.get(i).getName()).append('"');
        }
        db.execSQL(sql.append(")").toString());
        return name;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || fromText(f.getType(), "0") == null) {
                continue;
            }
            f.setAccessible(true);
            list.add(f);
        }
        return list;
    }

    // 文本转回字段类型；不支持的类型返回 null
    private static Object fromText(Class<?> t, String s) {
        if (t == String.class) return s;
        if (t == int.class || t == Integer.class) return Integer.valueOf(s);
        if (t == long.class || t == Long.class) return Long.valueOf(s);
        if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(s);
        if (t == double.class || t == Double.class) return Double.valueOf(s);
        if (t == float.class || t == Float.class) return Float.valueOf(s);
        return null;
    }
}
