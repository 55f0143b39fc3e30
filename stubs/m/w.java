// Thin class under the short name the app calls for OkHttp's client: hands on to OkHttp.
package m;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class w {
  private final OkHttpClient client;

  public w() {
    this(new OkHttpClient());
  }

  w(OkHttpClient client) {
    this.client = client;
  }

  public Call a(y request) {
    return new Call(client.newCall(request.request));
  }

  public static final class Call {
    private final okhttp3.Call call;

    Call(okhttp3.Call call) {
      this.call = call;
    }

    /** Executes the request. */
    public a0 g() throws IOException {
      return new a0(call.execute());
    }
  }

  public static final class a {
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

    /** The connect timeout. */
    public a a(long timeout, TimeUnit unit) {
      builder.connectTimeout(timeout, unit);
      return this;
    }

    /** The write timeout. */
    public a b(long timeout, TimeUnit unit) {
      builder.writeTimeout(timeout, unit);
      return this;
    }

    /** The read timeout. */
    public a c(long timeout, TimeUnit unit) {
      builder.readTimeout(timeout, unit);
      return this;
    }

    public w a() {
      return new w(builder.build());
    }
  }
}
