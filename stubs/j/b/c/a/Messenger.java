// Stand-in for Flutter's engine messenger (Flutter's engine is a host that can't be had). It keeps,
// per channel name, the method handler and the stream handler that the Java side sets, and lets
// the Dart side (a test, or the example) send a method call and listen or cancel on an event channel.
package j.b.c.a;

import java.util.HashMap;
import java.util.Map;

public class Messenger {
  private final Map<String, k_2.c> methodHandlers = new HashMap<>();
  private final Map<String, d.d_2> streamHandlers = new HashMap<>();

  void setMethodHandler(String channel, k_2.c handler) {
    methodHandlers.put(channel, handler);
  }

  void setStreamHandler(String channel, d.d_2 handler) {
    streamHandlers.put(channel, handler);
  }

  /** The Dart side's method call: the handler answers once through result. */
  public void send(String channel, String method, Object arguments, k_2.d result) {
    k_2.c handler = methodHandlers.get(channel);
    if (handler == null) {
      result.a();
      return;
    }
    try {
      handler.a(new j_2(method, arguments), result);
    } catch (Exception e) {
      result.a("error", e.getMessage(), e.toString());
    }
  }

  /** The Dart side starts listening on an event channel; its events arrive at sink. */
  public void listen(String channel, Object arguments, d.b sink) {
    streamHandlers.get(channel).a(arguments, sink);
  }

  public void cancel(String channel, Object arguments) {
    streamHandlers.get(channel).a(arguments);
  }
}
