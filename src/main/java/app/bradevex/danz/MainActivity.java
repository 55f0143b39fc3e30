package app.bradevex.danz;

import android.os.Bundle;
import android.util.Log;

import com.facebook.stetho.Stetho;

import j.b.c.a.k_2;
import j.b.c.a.m_2;

public class MainActivity extends j.b.b.a {
  private j.b.c.a.d eventChannel;
  private VideoPickerPlugin videoPickerPlugin;

  static {
    // Runs once when the class loads. It replaces the process-wide default handler, so uncaught
    // exceptions on any thread end up here, and then go on to the handler it replaced, which ends
    // the process.
    Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(
      (t, e) -> {
        Log.e("danz", "Unexpected error: ", e);
        if (previous != null) previous.uncaughtException(t, e);
      }
    );
  }

  public void attachMethodHandler(String channelName, k_2.c handler) {
    k_2 channel = new k_2(c(), channelName);
    channel.a(handler);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Stetho.initializeWithDefaults(this);
    j.b.d.a.b(this);

    m_2.c registrar = this.b("app.bradevex.danz/video_picker");

    // One plugin instance serves as both the method handler and the registrar listener.
    videoPickerPlugin = new VideoPickerPlugin(registrar.d());

    attachMethodHandler("app.bradevex.danz/video_picker", videoPickerPlugin);

    registrar.a(videoPickerPlugin);

    Log.i("DanzApplication", "registering event channel");

    // The name is the method channel name plus "/events".
    eventChannel = new j.b.c.a.d(registrar.e(), "app.bradevex.danz/video_picker/events");
    // The cast requires the application class to be DanzApplication, or onCreate throws.
    eventChannel.a((j.b.c.a.d.d_2) this.getApplication());

    Log.i("DanzApplication", "registering event channel SET");
  }
}
