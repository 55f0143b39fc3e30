// Thin class under the short name the app calls for Okio's source: hands on to Okio.
package n;

import java.io.Closeable;
import java.io.IOException;

import okio.Buffer;
import okio.Source;

public final class y implements Closeable {
  private final Source source;

  public y(Source source) {
    this.source = source;
  }

  /** Reads at most byteCount bytes into sink; -1 at the end. */
  public long b(Buffer sink, long byteCount) throws IOException {
    return source.read(sink, byteCount);
  }

  @Override
  public void close() throws IOException {
    source.close();
  }
}
