// Thin class under the short name the app calls for OkHttp's utilities.
package m.e0;

import java.io.Closeable;

import okhttp3.internal.Util;

public final class b {
  /** Closes quietly; a null closeable is left alone. */
  public static void a(Closeable closeable) {
    if (closeable != null) {
      Util.closeQuietly(closeable);
    }
  }
}
