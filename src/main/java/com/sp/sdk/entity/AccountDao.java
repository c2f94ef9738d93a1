/*
 * Maps Account objects to rows of the ACCOUNT table for greenDAO. The table definition, statement
 * binding and cursor reading all rely on one column order, id at 0 through gameId at 6. That order
 * is counted from 1 in statement parameters and from a given offset in cursors. After an insert,
 * the generated row id is written back into the entity so it can be updated later.
 */
package com.sp.sdk.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access for Account rows, keyed by the Long _id column.
 */
public class AccountDao extends AbstractDao<Account, Long> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable and the cursor offsets in
         * readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property TimesTamp = new Property(5, long.class, "timesTamp", false, "TIMES_TAMP");
        public final static Property GameId = new Property(6, int.class, "gameId", false, "GAME_ID");
    }


    public AccountDao(DaoConfig config) {
        super(config);
    }

    /**
     * DaoSession builds the DAO through this constructor, passing a cloned config that carries its
     * own identity scope.
     */
    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, running this on an existing table makes SQLite throw.
        // DaoMaster.OpenHelper.onCreate passes false because it runs only when the database is
        // first created.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_NAME is UNIQUE: one row per account name.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_NAME\" TEXT UNIQUE ," + // 1: userName
                "\"PASSWORD\" TEXT," + // 2: password
                "\"TYPE\" TEXT," + // 3: type
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"TIMES_TAMP\" INTEGER NOT NULL ," + // 5: timesTamp
                "\"GAME_ID\" INTEGER NOT NULL );"); // 6: gameId
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Account entity) {
        // Wraps the Android statement so that both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Account entity) {
        // Cleared first, so a null field leaves its parameter NULL on this reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // The parameter index is the column ordinal plus one; for example, userName (ordinal
            // 1) is bound to parameter 2. Leaving id unbound lets SQLite assign the INTEGER
            // PRIMARY KEY itself.
            stmt.bindLong(1, id);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
        // The three primitive columns are always bound, which satisfies their NOT NULL
        // constraints; an Account built with the no-argument constructor stores 0 in each.
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getTimesTamp());
        stmt.bindLong(7, entity.getGameId());
    }

    @Override
    protected final Long updateKeyAfterInsert(Account entity, long rowId) {
        // Copies the SQLite row id back into the entity, so later updates can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Account entity) {
        // A null entity yields a null key rather than an exception, while hasKey dereferences the
        // entity directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Account entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this entity type in place.
        return true;
    }

    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row, so the same mapping
        // also works when they follow other columns. Nullable columns are checked with isNull so
        // they come back as Java null, while status, timesTamp and gameId are read directly.
        Account entity = new Account( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.getInt(offset + 4), // status
            cursor.getLong(offset + 5), // timesTamp
            cursor.getInt(offset + 6) // gameId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Uses the same column mapping as the overload above but fills an existing object,
        // overwriting every field, including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setTimesTamp(cursor.getLong(offset + 5));
        entity.setGameId(cursor.getInt(offset + 6));
     }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column and returns null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
