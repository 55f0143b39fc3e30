// Thin class under the short name the app calls for OkHttp's request: hands on to OkHttp.
package m;

import okhttp3.Request;

public final class y {
  final Request request;

  y(Request request) {
    this.request = request;
  }

  public static final class a {
    private final Request.Builder builder = new Request.Builder();

    public a b(String url) {
      builder.url(url);
      return this;
    }

    /** Adds a header. */
    public a a(String name, String value) {
      builder.addHeader(name, value);
      return this;
    }

    public a b() {
      builder.get();
      return this;
    }

    public a a(z body) {
      builder.post(body.toOkHttp());
      return this;
    }

    public y a() {
      return new y(builder.build());
    }
  }
}
