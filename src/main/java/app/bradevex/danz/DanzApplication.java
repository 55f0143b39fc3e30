/*
 * Keeps the sink passed to a(Object, sink) until a(Object) clears it, so workers can fetch it
 * through getEventSink.
 */
package app.bradevex.danz;

import android.util.Log;

import j.b.b.d;

public class DanzApplication extends d implements j.b.c.a.d.d_2 {

  /**
   * Volatile because worker threads read it while other calls may set or clear it.
   */
  private volatile j.b.c.a.d.b eventSink;

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void a(Object arguments, j.b.c.a.d.b sink) {
    Log.i("DanzApplication", "eventSink is set");
    eventSink = sink;
  }

  @Override
  public void a(Object arguments) {
    eventSink = null;
  }

  public j.b.c.a.d.b getEventSink() {
    return eventSink;
  }
}
