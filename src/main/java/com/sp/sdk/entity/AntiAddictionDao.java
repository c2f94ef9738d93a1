/*
 * greenDAO data access object that maps AntiAddiction to the ANTI_ADDICTION table. The column
 * order in Properties ordinals 0 to 4 must match three places: createTable, the 1-based bind slots
 * 1 to 5 in both bindValues methods, and the cursor offsets offset+0 to offset+4 in readEntity. A
 * change to one needs matching changes to the others. Null object fields are left unbound and
 * stored as SQL NULL. is_tip is always written as 0 or 1, and the generated row id is written back
 * into the entity after an insert.
 */
package com.sp.sdk.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AntiAddictionDao extends AbstractDao<AntiAddiction, Long> {

    public static final String TABLENAME = "ANTI_ADDICTION";

    /**
     * Properties of entity AntiAddiction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position. It also gives the bind slot (position plus
         * 1) and the cursor offset used below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * USERNAME is declared UNIQUE in createTable, so inserting a second row with the same
         * username fails.
         */
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Online_date = new Property(2, String.class, "online_date", false, "ONLINE_DATE");
        public final static Property Online_time = new Property(3, Long.class, "online_time", false, "ONLINE_TIME");
        /**
         * A primitive boolean has no null case, which is why IS_TIP is NOT NULL and always bound.
         */
        public final static Property Is_tip = new Property(4, boolean.class, "is_tip", false, "IS_TIP");
    }


    public AntiAddictionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This form ties the DAO to a DaoSession; the one-argument form works from the config alone.
     */
    public AntiAddictionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating the table again on an existing database is a no-op
        // instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id INTEGER PRIMARY KEY" makes the id an alias of SQLite's rowid, so a row inserted
        // with a null id gets a generated value.
        db.execSQL("CREATE TABLE " + constraint + "\"ANTI_ADDICTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USERNAME\" TEXT UNIQUE ," + // 1: username
                "\"ONLINE_DATE\" TEXT," + // 2: online_date
                "\"ONLINE_TIME\" INTEGER," + // 3: online_time
                "\"IS_TIP\" INTEGER NOT NULL );"); // 4: is_tip
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANTI_ADDICTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AntiAddiction entity) {
        // The statement is reused between entities. Without clearBindings, a null field would keep
        // the previous entity's bound value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String online_date = entity.getOnline_date();
        if (online_date != null) {
            stmt.bindString(3, online_date);
        }
 
        Long online_time = entity.getOnline_time();
        if (online_time != null) {
            stmt.bindLong(4, online_time);
        }
        // true is stored as 1 and false as 0. readEntity treats any non-zero value as true.
        stmt.bindLong(5, entity.getIs_tip() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AntiAddiction entity) {
        // This mirrors the SQLiteStatement version for greenDAO's DatabaseStatement wrapper, so
        // the two methods must bind the same slots.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String online_date = entity.getOnline_date();
        if (online_date != null) {
            stmt.bindString(3, online_date);
        }
 
        Long online_time = entity.getOnline_time();
        if (online_time != null) {
            stmt.bindLong(4, online_time);
        }
        stmt.bindLong(5, entity.getIs_tip() ? 1L: 0L);
    }

    @Override
    protected final Long updateKeyAfterInsert(AntiAddiction entity, long rowId) {
        // The row id from the insert is stored on the entity, so later update or delete calls can
        // find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AntiAddiction entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AntiAddiction entity) {
        // An entity whose id is still null counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update() be used on loaded entities.
        return true;
    }
    
    @Override
    public AntiAddiction readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+4 in Properties order. A NULL in a nullable column
        // becomes a Java null, and IS_TIP becomes a boolean.
        AntiAddiction entity = new AntiAddiction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // online_date
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // online_time
            cursor.getShort(offset + 4) != 0 // is_tip
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AntiAddiction entity, int offset) {
        // Refreshes an existing entity in place from the cursor row, using the same offsets as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOnline_date(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOnline_time(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIs_tip(cursor.getShort(offset + 4) != 0);
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block. It is null only when that column is
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
