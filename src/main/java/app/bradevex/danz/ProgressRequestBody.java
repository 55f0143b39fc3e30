/*
 * Streams a file as a request body in 2048-byte reads, flushing after each and passing the
 * fraction written so far to a ProgressListener; the content length is file.length().
 */
package app.bradevex.danz;

import java.io.File;
import java.io.IOException;

import m.e0.b;
import m.z;

import n.f_2;
import n.o_2;
import n.y;

public class ProgressRequestBody extends z {

  private final File file;

  private final String contentType;

  private final ProgressListener progressListener;

  public interface ProgressListener {

    void onProgress(double progress);
  }

  public ProgressRequestBody(File file, String contentType, ProgressListener progressListener) {
    this.file = file;
    this.contentType = contentType;
    this.progressListener = progressListener;
  }

  @Override
  public m.u b() {
    return m.u.a(contentType);
  }

  @Override
  public long a() {
    return file.length();
  }

  @Override
  public void a(f_2 sink) throws IOException {
    // A double, so the division yields a fraction: a 5000-byte file reports 0.4096, 0.8192, then
    // 1.0. An empty file hits -1 on the first read and never reports.
    double fileLength = a();
    y source = null;
    try {
      source = o_2.b(file);
      long totalRead = 0;

      for (long read; (read = source.b(sink.c(), 2048)) != -1; ) {
        totalRead += read;
        sink.flush();
        progressListener.onProgress((double) totalRead / fileLength);
      }
    } finally {
      b.a(source);
    }
  }
}
