// Stand-in for Flutter's activity base (part of the Flutter embedding stand-in): it owns the
// messenger, hands out plugin registrars, and passes the permission dialog's answer to the listeners
// that the registrars add.
package j.b.b;

import android.app.Activity;

import j.b.c.a.Messenger;
import j.b.c.a.m_2;

import java.util.ArrayList;
import java.util.List;

public class a extends Activity implements m_2 {
  private final Messenger messenger = new Messenger();
  private final List<m_2.d> permissionListeners = new ArrayList<>();

  public Messenger c() {
    return messenger;
  }

  @Override
  public m_2.c b(String pluginName) {
    return new m_2.c() {
      @Override
      public Activity d() {
        return a.this;
      }

      @Override
      public Messenger e() {
        return messenger;
      }

      @Override
      public void a(m_2.d listener) {
        permissionListeners.add(listener);
      }
    };
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (getApplication() instanceof j.b.b.d application) {
      application.a(this);
    }
  }

  @Override
  protected void onPause() {
    if (getApplication() instanceof j.b.b.d application && application.a() == this) {
      application.a(null);
    }
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    for (m_2.d listener : permissionListeners) {
      if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
        return;
      }
    }
  }
}
