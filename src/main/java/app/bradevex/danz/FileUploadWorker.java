/*
 * Sends a multipart request to uri carrying the video's sha1, encoding format, segment uuid and
 * skip flag, plus the file at assetIdentifierOnDevice unless skipFileUpload is set. While the file
 * part is written, ProgressRequestBody calls back with a fraction that becomes an uploadProgress
 * event posted to the UI thread. The response status code and body go into the output data. Unlike
 * FileDownloadWorker, every failure here returns ListenableWorker.a.a(), carrying that output when
 * a response arrived but failed its m() check.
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
import java.util.concurrent.TimeUnit;

import m.a0;
import m.v;
import m.w;
import m.y;

public class FileUploadWorker extends Worker {

  public FileUploadWorker(Context appContext, WorkerParameters params) {
    super(appContext, params);
  }

  @Override
  public ListenableWorker.a k() {
    String uri = d().a("uri");
    String deviceUuid = d().a("deviceUuid");
    String assetIdentifierOnDevice = d().a("assetIdentifierOnDevice");
    String videoFileSha1 = d().a("videoFileSha1");
    int encodingFormat = d().a("videoEncodingFormat", 0);
    String videoSegmentUuid = d().a("videoSegmentUuid");
    boolean skipFileUpload = d().a("skipFileUpload", false);
    int videoId = d().a("videoId", 0);
    boolean makePublic = d().a("videoMakePublic", false);
    double videoStart = d().a("videoStart", 0.0);
    double videoEnd = d().a("videoEnd", 1.0);

    a0 response = null;
    try {
      File file = new File(assetIdentifierOnDevice);

      // The cast requires this.a() to be a DanzApplication; a failed cast is caught below like a
      // network error.
      DanzApplication application = (DanzApplication) this.a();

      v.a multipartBuilder = new v.a()
        .a(v.h)
        .a("video_file_sha1", videoFileSha1)
        .a("encoding_format", Integer.toString(encodingFormat))
        .a("video_segment_uuid", videoSegmentUuid)
        .a("skip_file_upload", Boolean.toString(skipFileUpload));

      // With skipFileUpload true only the four text fields are sent, so no file is read and no
      // progress events are produced.
      if (!skipFileUpload) {
        multipartBuilder.a(
          "video_file",
          file.getName(),
          new ProgressRequestBody(file, "video/mp4", progress -> {
            {
              // Runs once per chunk on the thread writing the request body, so the sink is re-read
              // each time and delivery is moved to the UI thread with runOnUiThread.
              d.b eventSink = application.getEventSink();
              Activity activity = application.a();

              if (eventSink != null) {
                Map<String, Object> event = new HashMap<>();
                event.put("event", "uploadProgress");
                event.put("videoSegmentUuid", videoSegmentUuid);
                event.put("videoId", videoId);
                event.put("makePublic", makePublic);
                event.put("videoStart", videoStart);
                event.put("videoEnd", videoEnd);
                event.put("progress", progress);

                // Nothing is sent unless both a sink and an activity exist; each callback builds
                // its own map, so posted events are never shared.
                if (activity != null)
                  activity.runOnUiThread(() -> eventSink.a(event));
              }
            }
          })
        );
      }

      v multipartBody = multipartBuilder.a();

      y request = new y.a()
        .b(uri)
        .a("x-device-uuid", deviceUuid)
        .a(multipartBody)
        .a();

      w.a builder = new w.a();
      builder.a(30, TimeUnit.SECONDS);
      builder.c(60, TimeUnit.SECONDS);
      builder.b(60, TimeUnit.SECONDS);

      w client = builder.a();

      // The request body, and with it every progress callback, is written during this call, before
      // a response exists.
      response = client.a(request).g();
    } catch (Exception e) {
      Log.e("FileUploadWorker", "Could not upload file.", e);
      return ListenableWorker.a.a();
    }

    // openResponse closes the response however this block is left
    try (a0 openResponse = response) {
      e.a outputDataBuilder = new e.a();
      // statusCode and body are recorded before the m() check, so both the failure and the success
      // result carry them; if reading the body throws, the catch returns with no output.
      outputDataBuilder.a("statusCode", response.o().g());
      outputDataBuilder.a("body", response.b().g());

      if (!response.m()) {
        Log.e("FileUploadWorker", "Could not upload file: " + response.toString());
        return ListenableWorker.a.a(outputDataBuilder.a());
      }

      Log.i("FileUploadWorker", "file uploaded correctly");
      return ListenableWorker.a.b(outputDataBuilder.a());
    } catch (Exception e) {
      Log.e("FileUploadWorker", "Could not upload file.", e);
      return ListenableWorker.a.a();
    }
  }
}
