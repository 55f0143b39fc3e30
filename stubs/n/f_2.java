// Thin class under the short name the app calls for Okio's buffered sink: hands on to Okio.
package n;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;

public final class f_2 implements Closeable, Flushable {
  public final BufferedSink sink;

  public f_2(BufferedSink sink) {
    this.sink = sink;
  }

  /** The sink's buffer. */
  public Buffer c() {
    return sink.getBuffer();
  }

  @Override
  public void flush() throws IOException {
    sink.flush();
  }

  @Override
  public void close() throws IOException {
    sink.close();
  }
}
