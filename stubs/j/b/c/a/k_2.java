// Stand-in for Flutter's method channel (part of the Flutter embedding stand-in).
package j.b.c.a;

import java.io.IOException;

/**
 * There is no invokeMethod: unlike Flutter's MethodChannel, calls go only from the Dart side to
 * the handler.
 */
public class k_2 {
  private final Messenger messenger;
  private final String name;

  public k_2(Messenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void a(c handler) {
    messenger.setMethodHandler(name, handler);
  }

  /** The method call handler. */
  public interface c {
    void a(j_2 call, d result) throws IOException;
  }

  /** The one answer to a method call. */
  public interface d {
    /** success */
    void a(Object value);

    /** error */
    void a(String code, String message, Object details);

    /** not implemented */
    void a();
  }
}
