package com.garbetra.apps.edirectory.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the table and WHERE part of a query, update or delete step by step. Each where()
 * clause is joined to the earlier ones with AND, and its arguments stay bound parameters.
 */
public class SelectionBuilder {

    /**
     * Stays null until table() is called, and query, update and delete throw IllegalStateException
     * until then.
     */
    private String mTable = null;
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * Adds a clause. An empty selection adds nothing, so a caller's null selection can be passed
     * straight on.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        // Arguments passed with an empty selection are dropped as well.
        if (TextUtils.isEmpty(selection)) {
            return this;
        }

        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // Parentheses keep an OR inside one clause from binding across the AND. For example,
        // where("a=? OR b=?", x, y).where("c=?", z) gives "(a=? OR b=?) AND (c=?)" with arguments
        // [x, y, z].
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            // Arguments are appended in call order, which must match the order of the '?' marks
            // across all clauses.
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(getTable(), columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(getTable(), values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(getTable(), getSelection(), getSelectionArgs());
    }

    private String getTable() {
        if (mTable == null) {
            throw new IllegalStateException("Table not specified");
        }
        return mTable;
    }

    /** Null when no clause was added, which selects every row. */
    private String getSelection() {
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    private String[] getSelectionArgs() {
        // An empty array when there are no arguments, never null.
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }
}
