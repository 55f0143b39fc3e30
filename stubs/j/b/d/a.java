// Stand-in for the plugin registrant that Flutter's tool generates (part of the Flutter embedding
// stand-in). The Dart side of this tree brings no plugin, so there is none to register.
package j.b.d;

import j.b.c.a.m_2;

public final class a {
  public static void b(m_2 registry) {
  }
}
