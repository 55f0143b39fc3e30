// Thin class under the short name the app calls for OkHttp's multipart body: hands on to OkHttp.
package m;

import java.io.IOException;

import n.f_2;

import okhttp3.MultipartBody;

/**
 * Wraps a built OkHttp MultipartBody; builder a adds each part to OkHttp's builder, converting z
 * bodies to RequestBody.
 */
public final class v extends z {
  public static final u h = new u(MultipartBody.FORM);

  private final MultipartBody body;

  v(MultipartBody body) {
    this.body = body;
  }

  @Override
  public u b() {
    return new u(body.contentType());
  }

  @Override
  public long a() throws IOException {
    return body.contentLength();
  }

  @Override
  public void a(f_2 sink) throws IOException {
    body.writeTo(sink.sink);
  }

  public static final class a {
    private final MultipartBody.Builder builder = new MultipartBody.Builder();

    public a a(u type) {
      builder.setType(type.mediaType);
      return this;
    }

    public a a(String name, String value) {
      builder.addFormDataPart(name, value);
      return this;
    }

    public a a(String name, String fileName, z body) {
      builder.addFormDataPart(name, fileName, body.toOkHttp());
      return this;
    }

    public v a() {
      return new v(builder.build());
    }
  }
}
