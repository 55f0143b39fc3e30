// Thin class under the short name the app calls for Okio's file helpers: hands on to Okio.
package n;

import java.io.File;
import java.io.FileNotFoundException;

import okio.Okio;
import okio.Sink;

public final class o_2 {
  public static y b(File file) throws FileNotFoundException {
    return new y(Okio.source(file));
  }

  public static Sink a(File file) throws FileNotFoundException {
    return Okio.sink(file);
  }

  public static f_2 a(Sink sink) {
    return new f_2(Okio.buffer(sink));
  }
}
