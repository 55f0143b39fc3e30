// Stand-in for Flutter's application base (part of the Flutter embedding stand-in): it knows the
// activity in front, which the activity base sets while it runs.
package j.b.b;

import android.app.Activity;
import android.app.Application;

/**
 * Unlike FlutterApplication, this starts no Flutter initialization in onCreate.
 */
public class d extends Application {
  private Activity currentActivity;

  public Activity a() {
    return currentActivity;
  }

  void a(Activity activity) {
    currentActivity = activity;
  }
}
