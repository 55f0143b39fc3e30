// Replacement for the SQLite helper that the plugin opens videos.db with, over Android's SQLite.
package h.b.a;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

public class a {
  private final String path;
  private SQLiteDatabase database;

  public a(String path, int id, boolean singleInstance, int logLevel) {
    this.path = path;
  }

  /** Opens the database at the path, creating it if needed. */
  public void a(SQLiteDatabase.CursorFactory cursorFactory) {
    database = SQLiteDatabase.openDatabase(
        path, cursorFactory, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READWRITE);
  }

  public SQLiteDatabase e() {
    return database;
  }

  /** The handler that runs its statements in the background: none here, so callers run them. */
  public Handler f() {
    return null;
  }
}
