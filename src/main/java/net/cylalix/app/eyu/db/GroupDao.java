/*
 * Maps Group objects to the "GROUP" table for greenDAO. createTable and dropTable manage the
 * table, and Properties names its seven columns by ordinal. bindValues writes an entity into a
 * statement, while readKey and the readEntity methods turn a cursor row back into a Group. Column
 * positions must agree everywhere: the DDL, Properties, the 1-based binds and the 0-based cursor
 * reads plus offset.
 */
package net.cylalix.app.eyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GROUP".
 */
public class GroupDao extends AbstractDao<Group, Long> {

    /**
     * GROUP is an SQL keyword, so every statement here writes the name in double quotes.
     */
    public static final String TABLENAME = "GROUP";

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id; the ordinals 0 to 6 are the cursor positions the read
         * methods use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(2, String.class, "groupName", false, "GROUP_NAME");
        public final static Property IsOpen = new Property(3, boolean.class, "isOpen", false, "IS_OPEN");
        public final static Property Often = new Property(4, Integer.class, "often", false, "OFTEN");
        public final static Property Photo = new Property(5, String.class, "photo", false, "PHOTO");
        public final static Property State = new Property(6, String.class, "state", false, "STATE");
    }

    public GroupDao(DaoConfig config) {
        super(config);
    }

    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of making the
        // statement fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GROUP_ID\" TEXT," + // 1: groupId
                "\"GROUP_NAME\" TEXT," + // 2: groupName
                "\"IS_OPEN\" INTEGER NOT NULL ," + // 3: isOpen
                "\"OFTEN\" INTEGER," + // 4: often
                "\"PHOTO\" TEXT," + // 5: photo
                "\"STATE\" TEXT);"); // 6: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        // A null field skips its bind. Clearing first resets that slot to NULL, so it cannot keep
        // a value from an earlier use of the statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // When no id is bound, AUTOINCREMENT gives the new row its key.
            stmt.bindLong(1, id);
        }
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
        // The boolean goes in as 1 or 0; bind slot 4 is IS_OPEN, one above its 0-based ordinal 3.
        stmt.bindLong(4, entity.getIsOpen() ? 1L : 0L);
        Integer often = entity.getOften();
        if (often != null) {
            stmt.bindLong(5, often);
        }
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(6, photo);
        }
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(7, state);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, and the key is that
        // first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Group readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, so NULL comes back as null instead of
        // a number. IS_OPEN is NOT NULL, and any nonzero value reads as true.
        return new Group( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupName
                cursor.getShort(offset + 3) != 0, // isOpen
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // often
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // photo
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // state
        );
    }

    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        // Refills an existing object using the same column mapping as the constructor call above,
        // so the two methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsOpen(cursor.getShort(offset + 3) != 0);
        entity.setOften(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPhoto(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setState(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(Group entity, long rowId) {
        // Writes the new row id into the entity so that later updates or deletes of the same
        // object find its row. The same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Group entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
