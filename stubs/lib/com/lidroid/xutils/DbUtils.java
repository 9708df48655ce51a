// Stand-in for xUtils 2's DbUtils: keeps beans in SQLite, a table per class, its int "id" field as the key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    private static final String DB_NAME = "xUtils.db";
    private static final String ID = "id";

    private final SQLiteDatabase mDb;

    private DbUtils(SQLiteDatabase pDb) {
        mDb = pDb;
    }

    /**
     * This opens a new handle on each call, whereas xUtils 2 hands back one cached DbUtils per
     * database name.
     */
    public static DbUtils create(Context pContext) {
        return new DbUtils(pContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
    }

    /** Inserts the bean and writes the new row id into its id field. */
    public boolean saveBindingId(Object pEntity) throws DbException {
        saveOrUpdate(pEntity);
        return true;
    }

    /** Inserts a bean without an id yet (writing the new row id into it), else writes it over the row with its id. */
    public void saveOrUpdate(Object pEntity) throws DbException {
        try {
            Class<?> vType = pEntity.getClass();
            createTable(vType);
            ContentValues vValues = new ContentValues();
            for (Field vField : columns(vType)) {
                Object vValue = vField.get(pEntity);
                if (vValue instanceof Integer) {
                    vValues.put(vField.getName(), (Integer) vValue);
                } else {
                    vValues.put(vField.getName(), (String) vValue);
                }
            }
            Field vId = vType.getField(ID);
            if (vId.getInt(pEntity) == 0) {
                vValues.remove(ID);
            }
            vId.setInt(pEntity, (int) mDb.replaceOrThrow(tableName(vType), null, vValues));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The rows that the selector picks, as beans. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector pSelector) throws DbException {
        Class<?> vType = pSelector.getEntityType();
        Cursor vCursor = null;
        try {
            // The table is created before the query, so a class never saved gives an empty list,
            // whereas xUtils 2's findAll returns null when the table does not exist.
            createTable(vType);
            vCursor = mDb.rawQuery("SELECT * FROM \"" + tableName(vType) + "\"" + pSelector.getClauses(),
                    pSelector.getArgs());
            List<T> vList = new ArrayList<T>();
            while (vCursor.moveToNext()) {
                Object vEntity = vType.newInstance();
                for (Field vField : columns(vType)) {
                    int vIndex = vCursor.getColumnIndex(vField.getName());
                    if (!vCursor.isNull(vIndex)) {
                        vField.set(vEntity, vField.getType() == int.class ? (Object) vCursor.getInt(vIndex)
                                : vCursor.getString(vIndex));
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

    /** The stored fields: the class's instance fields of type int or String. */
    private static List<Field> columns(Class<?> pType) {
        List<Field> vFields = new ArrayList<Field>();
        for (Field vField : pType.getDeclaredFields()) {
            if (!Modifier.isStatic(vField.getModifiers())
                    && (vField.getType() == int.class || vField.getType() == String.class)) {
                vFields.add(vField);
            }
        }
        return vFields;
    }

    private void createTable(Class<?> pType) {
        StringBuilder vColumns = new StringBuilder();
        for (Field vField : columns(pType)) {
            vColumns.append(vColumns.length() == 0 ? "\"" : ", \"").append(vField.getName()).append("\" ")
                    .append(ID.equals(vField.getName()) ? "INTEGER PRIMARY KEY AUTOINCREMENT"
                            : vField.getType() == int.class ? "INTEGER" : "TEXT");
        }
        mDb.execSQL("CREATE TABLE IF NOT EXISTS \"" + tableName(pType) + "\" (" + vColumns + ")");
    }
}
