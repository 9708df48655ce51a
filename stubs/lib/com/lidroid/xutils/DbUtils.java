// Stand-in for xUtils 2's DbUtils: keeps beans in SQLite, a table per class, its int "id" field as the key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
    private static final String DB_NAME = "xUtils.db";
    private static final String ID = "id";

    private final SQLiteDatabase mDb;
    private final Set<Class<?>> mCreatedTables = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase pDb) {
        mDb = pDb;
    }

    public static DbUtils create(Context pContext) {
        return new DbUtils(pContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
    }

    /** Inserts the bean and writes the new row id into its id field. */
    public boolean saveBindingId(Object pEntity) throws DbException {
        try {
            createTableIfNeeded(pEntity.getClass());
            ContentValues vValues = toValues(pEntity);
            if (getId(pEntity) == 0) {
                vValues.remove(ID);
            }
            long vId = mDb.insertOrThrow(tableName(pEntity.getClass()), null, vValues);
            pEntity.getClass().getField(ID).setInt(pEntity, (int) vId);
            return true;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Inserts a bean without an id yet, else writes it over the row with its id. */
    public void saveOrUpdate(Object pEntity) throws DbException {
        if (getId(pEntity) == 0) {
            saveBindingId(pEntity);
            return;
        }
        try {
            createTableIfNeeded(pEntity.getClass());
            mDb.replaceOrThrow(tableName(pEntity.getClass()), null, toValues(pEntity));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The rows that the selector picks, as beans; null while no bean of the class was ever saved. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector pSelector) throws DbException {
        Class<?> vType = pSelector.getEntityType();
        String vTable = tableName(vType);
        Cursor vCursor = null;
        try {
            if (!tableExists(vTable)) {
                return null;
            }
            vCursor = mDb.rawQuery("SELECT * FROM \"" + vTable + "\"" + pSelector.getClauses(),
                    pSelector.getArgs());
            Constructor<?> vConstructor = vType.getDeclaredConstructor();
            vConstructor.setAccessible(true);
            List<T> vList = new ArrayList<T>();
            while (vCursor.moveToNext()) {
                Object vEntity = vConstructor.newInstance();
                for (Field vField : columns(vType)) {
                    int vIndex = vCursor.getColumnIndex(vField.getName());
                    if (vIndex >= 0 && !vCursor.isNull(vIndex)) {
                        vField.set(vEntity, readValue(vCursor, vIndex, vField.getType()));
                    }
                }
                vList.add((T) vEntity);
            }
            return vList;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (vCursor != null) {
                vCursor.close();
            }
        }
    }

    private static String tableName(Class<?> pType) {
        return pType.getName().replace('.', '_').replace('$', '_');
    }

    private static int getId(Object pEntity) throws DbException {
        try {
            return pEntity.getClass().getField(ID).getInt(pEntity);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The stored fields: every instance field of a plain type (numbers, boolean, String). */
    private static List<Field> columns(Class<?> pType) {
        List<Field> vFields = new ArrayList<Field>();
        for (Class<?> vType = pType; vType != null && vType != Object.class; vType = vType.getSuperclass()) {
            for (Field vField : vType.getDeclaredFields()) {
                int vMod = vField.getModifiers();
                if (Modifier.isStatic(vMod) || Modifier.isTransient(vMod) || vField.isSynthetic()
                        || sqlType(vField.getType()) == null) {
                    continue;
                }
                vField.setAccessible(true);
                vFields.add(vField);
            }
        }
        return vFields;
    }

    private static String sqlType(Class<?> pType) {
        if (pType == String.class) {
            return "TEXT";
        }
        if (pType == int.class || pType == Integer.class || pType == long.class || pType == Long.class
                || pType == short.class || pType == Short.class || pType == boolean.class
                || pType == Boolean.class) {
            return "INTEGER";
        }
        if (pType == double.class || pType == Double.class || pType == float.class || pType == Float.class) {
            return "REAL";
        }
        return null;
    }

    private void createTableIfNeeded(Class<?> pType) {
        if (mCreatedTables.contains(pType)) {
            return;
        }
        StringBuilder vSql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(pType)).append("\" (");
        boolean vFirst = true;
        for (Field vField : columns(pType)) {
            if (!vFirst) {
                vSql.append(", ");
            }
            vFirst = false;
            vSql.append('"').append(vField.getName()).append("\" ").append(sqlType(vField.getType()));
            if (ID.equals(vField.getName())) {
                vSql.append(" PRIMARY KEY AUTOINCREMENT");
            }
        }
        mDb.execSQL(vSql.append(')').toString());
        mCreatedTables.add(pType);
    }

    private boolean tableExists(String pTable) {
        Cursor vCursor = mDb.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {pTable});
        try {
            return vCursor.moveToFirst();
        } finally {
            vCursor.close();
        }
    }

    private static ContentValues toValues(Object pEntity) throws IllegalAccessException {
        ContentValues vValues = new ContentValues();
        for (Field vField : columns(pEntity.getClass())) {
            Object vValue = vField.get(pEntity);
            String vName = vField.getName();
            if (vValue == null) {
                vValues.putNull(vName);
            } else if (vValue instanceof Boolean) {
                vValues.put(vName, ((Boolean) vValue) ? 1 : 0);
            } else if (vValue instanceof Double || vValue instanceof Float) {
                vValues.put(vName, ((Number) vValue).doubleValue());
            } else if (vValue instanceof Number) {
                vValues.put(vName, ((Number) vValue).longValue());
            } else {
                vValues.put(vName, vValue.toString());
            }
        }
        return vValues;
    }

    private static Object readValue(Cursor pCursor, int pIndex, Class<?> pType) {
        if (pType == String.class) {
            return pCursor.getString(pIndex);
        }
        if (pType == int.class || pType == Integer.class) {
            return pCursor.getInt(pIndex);
        }
        if (pType == long.class || pType == Long.class) {
            return pCursor.getLong(pIndex);
        }
        if (pType == short.class || pType == Short.class) {
            return pCursor.getShort(pIndex);
        }
        if (pType == boolean.class || pType == Boolean.class) {
            return pCursor.getInt(pIndex) != 0;
        }
        if (pType == float.class || pType == Float.class) {
            return pCursor.getFloat(pIndex);
        }
        return pCursor.getDouble(pIndex);
    }
}
