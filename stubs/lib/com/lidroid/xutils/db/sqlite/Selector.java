// Stand-in for xUtils 2's Selector: the bean class, conditions and order of a DbUtils.findAll query.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    private final Class<?> mEntityType;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<Object>();
    private String mOrderBy;

    private Selector(Class<?> pEntityType) {
        mEntityType = pEntityType;
    }

    public static Selector from(Class<?> pEntityType) {
        return new Selector(pEntityType);
    }

    /** Adds "column op ?" with the value as its parameter; several calls are joined with AND. */
    public Selector where(String pColumn, String pOp, Object pValue) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append('"').append(pColumn).append("\" ").append(pOp).append(" ?");
        mArgs.add(pValue);
        return this;
    }

    public Selector orderBy(String pColumn) {
        return orderBy(pColumn, false);
    }

    public Selector orderBy(String pColumn, boolean pDesc) {
        mOrderBy = "\"" + pColumn + "\"" + (pDesc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return mEntityType;
    }

    /** The SQL after FROM table: the WHERE and ORDER BY clauses, or "". */
    public String getClauses() {
        String vSql = mWhere.length() > 0 ? " WHERE " + mWhere : "";
        return mOrderBy != null ? vSql + " ORDER BY " + mOrderBy : vSql;
    }

    public String[] getArgs() {
        String[] vArgs = new String[mArgs.size()];
        for (int i = 0; i < vArgs.length; i++) {
            Object vArg = mArgs.get(i);
            vArgs[i] = vArg instanceof Boolean ? (((Boolean) vArg) ? "1" : "0") : String.valueOf(vArg);
        }
        return vArgs;
    }
}
