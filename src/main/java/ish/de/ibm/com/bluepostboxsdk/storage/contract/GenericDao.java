package ish.de.ibm.com.bluepostboxsdk.storage.contract;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.storage.base.Criteria;
import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.db.selection.CountSelection;
import ish.de.ibm.com.bluepostboxsdk.db.selection.IdInSelection;
import ish.de.ibm.com.bluepostboxsdk.db.selection.IdSelection;
import ish.de.ibm.com.bluepostboxsdk.db.selection.RowByIdSelection;
import ish.de.ibm.com.bluepostboxsdk.db.selection.TableSelection;
import ish.de.ibm.com.bluepostboxsdk.model.BaseIdentity;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Template class for entity specific DAOs
 * @param <T> entity class
 */
public abstract class GenericDao<T extends BaseIdentity> extends DatabaseController {

    /**
     * Taken from the runtime class, so log lines carry the concrete DAO's name.
     */
    protected final String tag = getClass().getSimpleName();

    protected final EntityMapper<T> mapper;

    public GenericDao(EntityMapper<T> entityMapper) {
        mapper = entityMapper;
    }

    /**
     * Returns the first element or null if the provided list is empty.
     * @param list
     * @return The first element of the given list or null
     */
    private T firstOrNull(List<T> list) {
        if (list.isEmpty()){
            return null;
        }
        if (list.size() > 1) {
            LoggingUtil.warn(tag, "Your query returns more than one result. Might be an issue with the query.");
        }
        return list.get(0);
    }

    /**
     * If reader is null, rows are built with this DAO's own mapper. The cursor is closed in
     * finally, but the database stays open.
     */
    private List<T> queryRows(Criteria criteria, CursorReader<T> reader) {
        List<T> rows = new ArrayList<>();
        SqlStatement sql = (SqlStatement) criteria;

        LoggingUtil.debug(tag, ".query() \"" + sql.toSql() + "\"");

        Cursor cursor = null;
        openDatabase();
        try {
            // The array is empty, so any '?' placeholder in the SQL would fail.
            cursor = database.rawQuery(sql.toSql(), new String[]{});

            LoggingUtil.debug(tag, ".query() results : " + cursor.getCount());

            int count = cursor.getCount();
            for (int index = 0; index < count; index++) {
                cursor.moveToPosition(index);
                rows.add(reader != null ? reader.read(cursor) : mapper.read(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    /**
     * Update an existing DB row with the provided ID. All values provided by the contentValues parameter will replace the old value.
     *
     * @param id
     * @param values
     * @return the number of affected rows
     */
    public int updateById(int id, ValuesSource values) {
        openDatabase();
        ContentValues contentValues = values.toContentValues();
        // Passes null whereArgs, so the IdSelection text must contain the ID inline.
        int updated = database.update(getTableName(), contentValues, new IdSelection(id).toSql(), null);
        LoggingUtil.debug(tag, "updateSpecificContentValues()  nr of affected " + updated);
        return updated;
    }

    public int updateValuesWhere(ValuesSource values, Criteria criteria) {
        openDatabase();
        SqlStatement selection = (SqlStatement) criteria;
        ContentValues contentValues = values.toContentValues();
        int result = database.update(getTableName(), contentValues, selection.toSql(), null);
        LoggingUtil.debug(tag, ".update() specific values and where clause;  nr of affected " + result);
        return result;
    }

    public int updateEntityWhere(T entity, Criteria criteria) {
        openDatabase();
        SqlStatement selection = (SqlStatement) criteria;
        ContentValues contentValues = mapper.toContentValues(entity);
        int result = database.update(getTableName(), contentValues, selection.toSql(), null);
        LoggingUtil.debug(tag, "update() \"" + selection.toSql() + "\" nr of affected rows: " + result);
        return result;
    }

    /**
     * Inserts the entity if no row with its ID exists, otherwise updates it.
     * Has to query the database beforehand.
     */
    public long save(T entity) {
        // Check and write are separate statements, not atomic. The result is a new row ID on
        // insert but an affected-row count on update.
        if (findById(entity.getId()) == null) {
            return insert(entity);
        } else {
            return updateEntity(entity);
        }
    }

    /**
     * Passing a null reader falls back to this DAO's mapper.
     */
    public List<T> query(Criteria criteria, CursorReader<T> mapper) {
        return queryRows(criteria, mapper);
    }


    public List<Long> saveAll(Iterable<T> entityList) {
        return saveAllInTransaction(entityList, true);
    }

    /**
     * Add multiple rows into a table, optionally in a single transaction
     */
    public List<Long> saveAllInTransaction(Iterable<T> entityList, boolean withTransactions) throws SQLException {
        List<Long> ids = new ArrayList<>();
        // A null list returns an empty list without opening the database.
        if (entityList == null) return ids;
        openDatabase();
        // With a transaction, any exception before setTransactionSuccessful makes endTransaction
        // roll back every insert. Without one, rows inserted before the failure stay.
        if (withTransactions) {beginTransaction();}
        try {
            for (T entity : entityList) {
                ContentValues contentValues = mapper.toContentValues(entity);
                // insertOrThrow throws SQLException on failure instead of returning -1, so the
                // returned IDs come only from successful inserts.
                long id = database.insertOrThrow(getTableName(), null, contentValues);
                ids.add(id);
                LoggingUtil.debug(tag, ".add() ID: " + id);
            }
            // Must stay the last step in the try, so it is reached only after every insert has
            // succeeded.
            if (withTransactions) {setTransactionSuccessful();}
        } finally {
            if (withTransactions) {endTransaction();}
        }
        return ids;
    }

    public void execute(Criteria criteria) {
        openDatabase();

        SqlStatement statement = (SqlStatement) criteria;
        String sql = statement.toSql();
        LoggingUtil.debug(tag, "Executing raw SQL: " + sql);
        database.execSQL(sql);
    }

    public int deleteWhere(Criteria criteria) {
        openDatabase();
        SqlStatement statement = (SqlStatement) criteria;
        int rows = database.delete(getTableName(), statement.toSql(), null);
        LoggingUtil.debug(tag, ".remove() from " + getTableName() + "\"" + statement.toSql() + "\" nr of affected rows: " + rows);
        return rows;
    }

    /**
     * Inserts a single entity without a transaction
     *
     * @param entity
     * @return the row ID of the inserted entity
     */
    public long insert(T entity) throws SQLException {
        // Same as insertSingle: one insert, no transaction, and the one-element result is read at
        // index 0.
        return saveAllInTransaction(Collections.singletonList(entity), false).get(0);
    }


    /**
     * Inserts all entities without a transaction
     *
     * @param entityList
     * @return the row IDs of the inserted entities
     */
    public List<Long> insertAll(Iterable<T> entityList) {
        return saveAllInTransaction(entityList, false);
    }

    /**
     * Deletes all provided entites from the database
     *
     * @param entities if empty, this method doesn't have any effect
     * @return the number of deleted rows
     */

    public int deleteAll(List<T> entities) {
        // An empty list returns 0 without touching the database. A null list throws
        // NullPointerException.
        if (!entities.isEmpty()) {
            return deleteWhere(new IdInSelection(entities));
        } else {
            return 0;
        }
    }

    public long insertSingle(T entity) {
        return saveAllInTransaction(Collections.singletonList(entity), false).get(0);
    }

    /**
     * Returns the first result of the query or null
     */
    public T queryFirst(Criteria criteria) {
        List<T> items = queryList(criteria);
        return firstOrNull(items);
    }

    /**
     * Returns the first row that the given reader makes of the query, or null
     */
    public T queryOne(Criteria criteria, CursorReader<T> mapper) {
        return firstOrNull(query(criteria, mapper));
    }


    public int updateEntity(T entity) {
        return updateEntityWhere(entity, new IdSelection(entity.getId()));
    }

    public List<T> queryList(Criteria criteria) {
        return queryRows(criteria, null);
    }

    public int deleteById(T entity) {
        return deleteWhere(new IdSelection(entity.getId()));
    }

    /**
     * Returns the int in the first column of the first row, or -1 if the query returns no rows
     * @param criteria
     * @return
     */
    public int queryScalar(Criteria criteria) {
        openDatabase();
        // -1 marks "no rows". A query whose first value really is -1 cannot be told apart from
        // that.
        int result = -1;
        SqlStatement sql = (SqlStatement) criteria;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toSql(), new String[]{});
            if (cursor.moveToFirst()) {
                // Reads only the first column of the first row. The rest is ignored.
                result = cursor.getInt(0);
            }
            LoggingUtil.debug(tag, "getItemCount() \"" + sql.toSql() + "\" result: " + result);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public int countRows(Criteria criteria) {
        int results = 0;
        SqlStatement statement = (SqlStatement) criteria;
        Cursor cursor = null;
        openDatabase();
        try {
            cursor = database.rawQuery(statement.toSql(), new String[]{});
            // Counts the rows the given query returns. Unlike count(), it does not run a COUNT
            // statement.
            results = cursor.getCount();
            LoggingUtil.debug(tag, ".getQueryRowsCount() \"" + statement.toSql() + "\" results: " + cursor.getCount());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }


    public int queryInt(SqlStatement query) {
        Cursor cursor = null;
        // Returns 0 when there are no rows, whereas queryScalar returns -1.
        int value = 0;
        try {
            cursor = rawQuery(query);
            // A fresh cursor sits before the first row, so moveToNext lands on row 0.
            if (cursor != null && cursor.moveToNext()) {
                value = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    protected Cursor rawQuery(SqlStatement query) {
        openDatabase();
        Cursor cursor = database.rawQuery(query.toSql(), new String[]{});
        LoggingUtil.debug(tag, ".rawQuery() " + query.toSql() + " results: " + cursor.getCount());
        return cursor;
    }

    /**
     * Returns null if nothing could be found
     *
     * @param id
     * @return
     */
    public T findById(int id) {
        // Returns null when no row matches, and logs a warning if more than one does.
        return firstOrNull(queryList(new RowByIdSelection(getTableName(), id)));
    }

    public void beginTransaction() {
        openDatabase();
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    /**
     * Returns all rows of the table
     *
     * @return
     */
    public List<T> findAll() {
        return queryList(new TableSelection(getTableName()));
    }

    /**
     * Returns -1 if the count query yields no row.
     */
    public int count() {
        return queryScalar(new CountSelection(getTableName()));
    }

}
