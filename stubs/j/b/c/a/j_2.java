// Stand-in for Flutter's method call (part of the Flutter embedding stand-in): the method's name and
// its arguments, a map from name to value as the Dart side sends them.
package j.b.c.a;

import java.util.Map;

public class j_2 {
  public final String a;
  private final Object arguments;

  public j_2(String method, Object arguments) {
    this.a = method;
    this.arguments = arguments;
  }

  @SuppressWarnings("unchecked")
  public <T> T a(String key) {
    // Non-map arguments give null here, where Flutter's MethodCall throws ClassCastException.
    return arguments instanceof Map ? (T) ((Map<String, Object>) arguments).get(key) : null;
  }
}
