/*
 * Drives the app in a Robolectric test the way its Dart counterpart would. It builds and sets up
 * MainActivity, sends method calls on CHANNEL with an Answer that records every reply, and
 * collects events sent on EVENTS into a shared list. call only sends; await also runs the main
 * looper through idleUntil until the Answer holds a reply. putVideo, answerPermissionDialog and
 * uploadRequest prepare the media store, the permission dialog and the database before a call.
 * lastOutput is stamped by both events and answers, so a caller can wait until all output has
 * stopped.
 */
package app.bradevex.danz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import j.b.c.a.k_2;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Plays the Dart side: launches the app as Android does and talks to it over its channels. */
class DartSide {
  static final String CHANNEL = "app.bradevex.danz/video_picker";
  static final String EVENTS = CHANNEL + "/events";

  /**
   * Built once per DartSide, so each test instance gets its own fully set-up activity; every other
   * helper here acts on it.
   */
  final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  /**
   * Synchronized so adds and reads can come from different threads; iterating still needs a lock
   * or a copy, and TransferTest.events takes a copy.
   */
  final List<Object> events = Collections.synchronizedList(new ArrayList<>());
  /** When an answer or an event last came. */
  static volatile long lastOutput;

  /**
   * Each event is stored, stamps lastOutput and is printed. Call this before the calls whose
   * events a test checks, because only events that come after listening reach the list.
   */
  void listen() {
    activity.c().listen(EVENTS, null, event -> {
      events.add(event);
      lastOutput = System.currentTimeMillis();
      System.out.println("event: " + event);
    });
  }

  /**
   * Does not run the looper, so the returned Answer fills only during a later idleUntil;
   * PermissionTest relies on this to see that no answer has come yet.
   */
  Answer call(String method, Map<String, Object> arguments) {
    Answer answer = new Answer(method);
    activity.c().send(CHANNEL, method, arguments, answer);
    return answer;
  }

  /** Sends a call and runs the main looper until it is answered. */
  Answer await(String method, Map<String, Object> arguments) {
    Answer answer = call(method, arguments);
    // Waits up to 20 s of real time. On timeout the Answer comes back empty, so the caller sees a
    // null value and code rather than an exception here.
    idleUntil(() -> !answer.answers.isEmpty(), 20_000);
    return answer;
  }

  /** Runs the main looper, its clock going with real time, until done or the time is up. */
  static boolean idleUntil(BooleanSupplier done, long millis) {
    // Each round advances the looper clock by 20 ms and then sleeps 20 ms, so posted delays track
    // real time and background threads get time to post results. The check runs after idling, so
    // even a condition that is already true costs one step. With done always false it simply
    // idles: millis 200 gives about five rounds of roughly 40 ms each.
    for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      if (done.getAsBoolean()) {
        return true;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        // Turned into an unchecked exception because idleUntil declares no checked exceptions.
        throw new IllegalStateException(e);
      }
    }
    return false;
  }

  /** Puts a video on the device: its file in the media store, and what a reader finds in it. */
  String putVideo(String name, long dateTaken, byte[] bytes, Map<Integer, String> metadata) throws Exception {
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/");
    values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
    // Inserting into the external video collection is what lets listAllVideosInDevice see the
    // file; DATE_TAKEN decides its place in that list.
    Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
      out.write(bytes);
    }
    String path;
    // The DATA column gives the file path that tests pass as assetIdentifier. Metadata and frames
    // are keyed on this path so that a MediaMetadataRetriever opened on it finds them.
    try (android.database.Cursor cursor = activity.getContentResolver()
        .query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
      cursor.moveToFirst();
      path = cursor.getString(0);
    }
    metadata.forEach((key, value) -> ShadowMediaMetadataRetriever.addMetadata(path, key, value));
    String duration = metadata.get(MediaMetadataRetriever.METADATA_KEY_DURATION);
    // A frame is added only when a duration is given, and it goes at the midpoint. Duration is in
    // milliseconds and frame times are in microseconds, so "2000" gives 2000 * 1000 / 2 =
    // 1,000,000.
    if (duration != null) {
      ShadowMediaMetadataRetriever.addFrame(path, Long.parseLong(duration) * 1000 / 2,
          Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }
    return path;
  }

  /** The device's permission dialog: the user answers the last request, and Android hands the answer on. */
  void answerPermissionDialog(boolean granted, boolean showRationale) {
    // Only the first requested permission is answered, and the result arrays carry just that name
    // and its status.
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    String permission = request.requestedPermissions[0];
    // Grant or denial and the rationale flag are set before the result is dispatched. A check of
    // the permission or of the rationale made while the result is handled therefore already sees
    // the user's answer.
    if (granted) {
      shadowOf(activity.getApplication()).grantPermissions(permission);
    } else {
      shadowOf(activity.getApplication()).denyPermissions(permission);
    }
    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, showRationale);
    Intent answer = new Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
            new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    // A result whose who string has this prefix is routed by Activity to
    // onRequestPermissionsResult, carrying the request's own code.
    shadowOf(activity).internalCallDispatchActivityResult(
        "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
  }

  /** Creates videos.db from the shipped schema, as the Dart side does, with one upload_request row. */
  SQLiteDatabase uploadRequest(int uploadRequestId) throws Exception {
    // The schema is read from src/main/assets relative to the working directory, so the test must
    // run from the module folder. The returned handle stays open so a test can read back the row
    // the app updates.
    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(activity.getDatabasePath("videos.db"), null);
    db.execSQL(new String(Files.readAllBytes(new File("src/main/assets/upload_request.sql").toPath())));
    // Only upload_request_id is set; every other column keeps the schema's default until the app
    // writes it.
    db.execSQL("INSERT INTO upload_request (upload_request_id) VALUES (?)", new Object[] {uploadRequestId});
    return db;
  }

  /** The answers that a call got, each printed as it comes. */
  static final class Answer implements k_2.d {
    final String method;
    final List<String> answers = Collections.synchronizedList(new ArrayList<>());
    Object value;
    String code;
    Object details;

    Answer(String method) {
      this.method = method;
    }

    /**
     * Every reply path goes through here, so waits for quiet output also count answers, not just
     * events.
     */
    private void add(String answer) {
      answers.add(answer);
      lastOutput = System.currentTimeMillis();
      System.out.println(method + " -> " + answer);
    }

    @Override
    public void a(Object value) {
      this.value = value;
      // A byte[] such as a JPEG thumbnail is logged by its length only; value still holds the
      // whole array.
      add(value instanceof byte[] ? ((byte[]) value).length + " bytes" : String.valueOf(value));
    }

    @Override
    public void a(String code, String message, Object details) {
      this.code = code;
      this.details = details;
      // Logged as "error CODE: message", followed by the details when they are not null.
      add("error " + code + ": " + message + (details == null ? "" : " " + details));
    }

    @Override
    public void a() {
      // The text StartTest expects for a method the app does not handle.
      add("not implemented");
    }
  }
}
