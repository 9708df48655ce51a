// Stand-in for xUtils 2's Selector: the bean class, condition and order of a DbUtils.findAll query.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> mEntityType;
    private String mWhere = "";
    private String[] mArgs = new String[0];
    private String mOrderBy = "";

    private Selector(Class<?> pEntityType) {
        mEntityType = pEntityType;
    }

    public static Selector from(Class<?> pEntityType) {
        return new Selector(pEntityType);
    }

    /** "column op ?" with the value as its parameter. */
    public Selector where(String pColumn, String pOp, Object pValue) {
        mWhere = " WHERE \"" + pColumn + "\" " + pOp + " ?";
        mArgs = new String[] {String.valueOf(pValue)};
        return this;
    }

    public Selector orderBy(String pColumn, boolean pDesc) {
        mOrderBy = " ORDER BY \"" + pColumn + "\"" + (pDesc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return mEntityType;
    }

    /** The SQL after FROM table: the WHERE and ORDER BY clauses, or "". */
    public String getClauses() {
        return mWhere + mOrderBy;
    }

    public String[] getArgs() {
        return mArgs;
    }
}
