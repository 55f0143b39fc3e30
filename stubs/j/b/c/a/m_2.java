// Stand-in for Flutter's plugin registry (part of the Flutter embedding stand-in).
package j.b.c.a;

import android.app.Activity;

public interface m_2 {
  c b(String pluginName);

  /** A plugin's registrar. */
  interface c {
    Activity d();

    Messenger e();

    void a(d listener);
  }

  /** Receives the answer to the permission dialog. */
  interface d {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
  }
}
