// Replacement for AndroidX core's context compat, under the short name the app calls: hands on to
// the Android platform.
package g.c.b;

import android.content.Context;
import android.os.Process;

public class a {
  /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
  public static int a(Context context, String permission) {
    return context.checkPermission(permission, Process.myPid(), Process.myUid());
  }
}
