/*
 * Carries out SyncEventDao's queries against a RoomDatabase. insert and deleteAll run their
 * prepared statements inside a transaction on the calling thread. The two list queries build a
 * RoomSQLiteQuery and hand it to a LimitOffsetPagingSource, which loads pages with LIMIT and
 * OFFSET and is invalidated when the SyncEvent table changes. convertRows maps each page's cursor
 * rows to SyncEvent objects by column name.
 */
package app.compat;

import android.database.Cursor;
import androidx.paging.PagingSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.ArrayList;
import java.util.List;

/** Room's generated implementation of SyncEventDao. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncEventDao_Impl implements SyncEventDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<SyncEvent> __insertionAdapterOfSyncEvent;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SyncEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncEvent = new EntityInsertionAdapter<SyncEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL in place of an id of 0, and a nonzero id is inserted as given.
        // OR ABORT makes a constraint failure throw and undo this statement.
        return "INSERT OR ABORT INTO `SyncEvent` (`id`,`type`,`timestamp`,`remoteAccountType`,`remoteAccountName`,`remoteAccountId`,`remotePath`,`localPath`,`fileSize`,`message`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncEvent value) {
        // Parameters bind by 1-based position in the column order of the query above, so
        // reordering one side means reordering the other.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getTimestamp());
        bindText(stmt, 4, value.getRemoteAccountType());
        bindText(stmt, 5, value.getRemoteAccountName());
        bindText(stmt, 6, value.getRemoteAccountId());
        bindText(stmt, 7, value.getRemotePath());
        bindText(stmt, 8, value.getLocalPath());
        stmt.bindLong(9, value.getFileSize());
        bindText(stmt, 10, value.getMessage());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM SyncEvent";
      }
    };
  }

  // Binds null text with bindNull, because bindString does not accept null.
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) stmt.bindNull(index); else stmt.bindString(index, value);
  }

  @Override
  public void insert(final SyncEvent event) {
    // Throws when called inside a suspending Room transaction, since this method blocks.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSyncEvent.insert(event);
      // Without this call, endTransaction rolls the insert back. An exception from insert skips
      // the call and so undoes the row.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired once per call and released in finally, even on failure, so
    // the next caller can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public PagingSource<Integer, SyncEvent> allEvents() {
    // Acquired with 0 arguments because the query has no parameters; the paging source adds its
    // own LIMIT and OFFSET.
    return pagingSource(RoomSQLiteQuery.acquire("SELECT * FROM SyncEvent ORDER BY timestamp DESC, id DESC", 0));
  }

  @Override
  public PagingSource<Integer, SyncEvent> eventsWithoutExclusions(final int[] types) {
    final StringBuilder _sql = StringUtil.newStringBuilder();
    _sql.append("SELECT * FROM SyncEvent WHERE type NOT IN (");
    // Writes one ? per type, so the four exclusion types give ?,?,?,?. An empty array gives NOT IN
    // (), which SQLite accepts and which matches every row.
    StringUtil.appendPlaceholders(_sql, types.length);
    _sql.append(") ORDER BY timestamp DESC, id DESC");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql.toString(), types.length);
    for (int i = 0; i < types.length; i++) {
      // Placeholders are 1-based, so types[0] binds to parameter 1.
      _statement.bindLong(i + 1, types[i]);
    }
    return pagingSource(_statement);
  }

  private PagingSource<Integer, SyncEvent> pagingSource(RoomSQLiteQuery _statement) {
    // Watches the SyncEvent table, so an insert or deleteAll invalidates the current source.
    return new LimitOffsetPagingSource<SyncEvent>(_statement, __db, "SyncEvent") {
      @Override
      protected List<SyncEvent> convertRows(Cursor cursor) {
        // Looks up the column indexes once per page; getColumnIndexOrThrow throws if the cursor
        // lacks a column.
        final int _id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _type = CursorUtil.getColumnIndexOrThrow(cursor, "type");
        final int _timestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
        final int _accountType = CursorUtil.getColumnIndexOrThrow(cursor, "remoteAccountType");
        final int _accountName = CursorUtil.getColumnIndexOrThrow(cursor, "remoteAccountName");
        final int _accountId = CursorUtil.getColumnIndexOrThrow(cursor, "remoteAccountId");
        final int _remotePath = CursorUtil.getColumnIndexOrThrow(cursor, "remotePath");
        final int _localPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
        final int _fileSize = CursorUtil.getColumnIndexOrThrow(cursor, "fileSize");
        final int _message = CursorUtil.getColumnIndexOrThrow(cursor, "message");
        // Sized to the number of rows in this page.
        final List<SyncEvent> _result = new ArrayList<SyncEvent>(cursor.getCount());
        while (cursor.moveToNext()) {
          // Each row becomes a new SyncEvent, with its values passed in the constructor's
          // parameter order.
          _result.add(new SyncEvent(cursor.getInt(_id), cursor.getInt(_type), cursor.getLong(_timestamp),
              cursor.getString(_accountType), cursor.getString(_accountName), cursor.getString(_accountId),
              cursor.getString(_remotePath), cursor.getString(_localPath), cursor.getLong(_fileSize), cursor.getString(_message)));
        }
        return _result;
      }
    };
  }

  // Returns an empty list because this DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return java.util.Collections.emptyList();
  }
}
