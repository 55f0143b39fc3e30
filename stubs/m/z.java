// Thin class under the short name the app calls for OkHttp's request body: OkHttp writes it
// through the app's own b(), a() and a(sink).
package m;

import java.io.IOException;

import n.f_2;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public abstract class z {
  public abstract u b();

  public long a() throws IOException {
    return -1;
  }

  public abstract void a(f_2 sink) throws IOException;

  RequestBody toOkHttp() {
    return new RequestBody() {
      @Override
      public MediaType contentType() {
        return z.this.b().mediaType;
      }

      @Override
      public long contentLength() throws IOException {
        return z.this.a();
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        z.this.a(new f_2(sink));
      }
    };
  }
}
