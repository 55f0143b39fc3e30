// Thin class under the short name the app calls for OkHttp's media type: hands on to OkHttp.
package m;

import okhttp3.MediaType;

public final class u {
  final MediaType mediaType;

  u(MediaType mediaType) {
    this.mediaType = mediaType;
  }

  public static u a(String type) {
    return new u(MediaType.get(type));
  }
}
