/*
 * Fetches the uri from the worker input with an x-device-uuid header and streams the body into the
 * file at assetIdentifierOnDevice, 2048 bytes at a time. After each chunk it builds a
 * downloadProgress event and, when DanzApplication holds a sink and an activity, posts it on the
 * UI thread. On success it returns the content length and the x-bz-content-sha1 header as output;
 * every failure is logged and returns ListenableWorker.a.b().
 */
package app.bradevex.danz;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.e;

import j.b.c.a.d;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import m.a0;
import m.w;
import m.y;

import n.f_2;
import n.o_2;

public class FileDownloadWorker extends Worker {

  public FileDownloadWorker(Context appContext, WorkerParameters params) {
    super(appContext, params);
  }

  @Override
  public ListenableWorker.a k() {
    String uri = d().a("uri");
    String deviceUuid = d().a("deviceUuid");
    String assetIdentifier = d().a("assetIdentifier");
    String assetIdentifierOnDevice = d().a("assetIdentifierOnDevice");
    int videoId = d().a("videoId", 0);
    boolean makePublic = d().a("videoMakePublic", false);
    double videoStart = d().a("videoStart", 0.0);
    double videoEnd = d().a("videoEnd", 1.0);

    DanzApplication application;
    // Starts null so it can be set inside this try and closed by the try-with-resources below; any
    // exception before it is set returns at once.
    a0 response = null;
    try {
      // The cast requires this.a() to be a DanzApplication; a ClassCastException lands in the
      // catch below.
      application = (DanzApplication) this.a();

      y request = new y.a()
        .b(uri)
        .a("x-device-uuid", deviceUuid)
        .b()
        .a();

      w client = new w();

      response = client.a(request).g();
    } catch (Exception e) {
      Log.i("FileUploadWorker", "Could not download file. Retrying.", e);
      return ListenableWorker.a.b();
    }

    // openResponse closes the response however this block is left
    try (a0 openResponse = response) {
      // A response failing the m() check is logged and gets the same result as a thrown exception,
      // without reading the body.
      if (!response.m()) {
        Log.e("FileUploadWorker", "Could not download file. Retrying: " + response.toString());
        return ListenableWorker.a.b();
      }

      // contentLength is the progress denominator and is also reported as videoFileSize.
      long contentLength = response.b().b();
      n.y source = response.b().f();

      // The file sink is closed by this inner try before the output is built, while the response
      // stays open until the outer block ends.
      try (f_2 sink = o_2.a(o_2.a(new File(assetIdentifierOnDevice)))) {
        long totalBytes = 0;
        // Reads at most 2048 bytes per pass until -1, writing each to the file and sending one
        // event per chunk. A 1 MiB file gives 512 events.
        for (long bytesRead; (bytesRead = source.b(sink.c(), 2048)) != -1; ) {
          sink.flush();
          totalBytes += bytesRead;
          // Example: with contentLength 10000, after three full 2048-byte reads totalBytes is 6144
          // and progress is 0.6144.
          double progress = (double) totalBytes / (double) contentLength;

          {
            // The sink is fetched again for every chunk, so events start or stop if it is set or
            // cleared during the download.
            d.b eventSink = application.getEventSink();
            Activity activity = application.a();

            if (eventSink != null) {
              Map<String, Object> event = new HashMap<>();
              event.put("event", "downloadProgress");
              event.put("assetIdentifier", assetIdentifier);
              event.put("videoId", videoId);
              event.put("makePublic", makePublic);
              event.put("videoStart", videoStart);
              event.put("videoEnd", videoEnd);
              event.put("progress", progress);

              // Events go out only when both a sink and an activity exist; each chunk gets a fresh
              // map, so a posted event is not changed by later chunks.
              if (activity != null)
                activity.runOnUiThread(() -> eventSink.a(event));
            }
          }
        }
      }

      e.a outputDataBuilder = new e.a();
      // The hash comes from the response header, not from the bytes written to disk.
      outputDataBuilder.a("sha1", response.c("x-bz-content-sha1"));
      outputDataBuilder.a("videoFileSize", contentLength);

      Log.i("FileUploadWorker", "file downloaded correctly");
      return ListenableWorker.a.b(outputDataBuilder.a());
    } catch (Exception e) {
      Log.i("FileUploadWorker", "Could not download file. Retrying.", e);
      // Errors while reading or writing, which can leave a partly written file, get the same
      // result as a failed request.
      return ListenableWorker.a.b();
    }
  }
}
