// Replacement for AndroidX core's activity compat, under the short name the app calls: hands on to
// the Android platform's permission dialog.
package androidx.core.app;

import android.app.Activity;

public class a {
  public static void a(Activity activity, String[] permissions, int requestCode) {
    activity.requestPermissions(permissions, requestCode);
  }

  /** Whether to show a rationale before asking again. */
  public static boolean a(Activity activity, String permission) {
    return activity.shouldShowRequestPermissionRationale(permission);
  }
}
