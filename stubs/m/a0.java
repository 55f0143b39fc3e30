// Thin class under the short name the app calls for OkHttp's response: hands on to OkHttp.
package m;

import java.io.Closeable;
import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Forwards each call to the wrapped OkHttp Response; b() and o() make a new Body or Status wrapper
 * on each call.
 */
public final class a0 implements Closeable {
  private final Response response;

  a0(Response response) {
    this.response = response;
  }

  public boolean m() {
    return response.isSuccessful();
  }

  public Body b() {
    return new Body(response.body());
  }

  public String c(String headerName) {
    return response.header(headerName);
  }

  public Status o() {
    return new Status(response.code());
  }

  @Override
  public void close() {
    response.close();
  }

  @Override
  public String toString() {
    return response.toString();
  }

  public static final class Body {
    private final ResponseBody body;

    Body(ResponseBody body) {
      this.body = body;
    }

    /** The content length, or -1 when unknown. */
    public long b() {
      return body.contentLength();
    }

    public n.y f() {
      return new n.y(body.source());
    }

    public String g() throws IOException {
      return body.string();
    }
  }

  public static final class Status {
    private final int code;

    Status(int code) {
      this.code = code;
    }

    public int g() {
      return code;
    }
  }
}
