// Stand-in for Flutter's event channel (part of the Flutter embedding stand-in).
package j.b.c.a;

public class d {
  private final Messenger messenger;
  private final String name;

  public d(Messenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void a(d_2 handler) {
    messenger.setStreamHandler(name, handler);
  }

  /** The stream handler: the Dart side listens, then cancels. */
  public interface d_2 {
    void a(Object arguments, b sink);

    void a(Object arguments);
  }

  /** The sink of the Dart side's listener. */
  public interface b {
    void a(Object event);
  }
}
