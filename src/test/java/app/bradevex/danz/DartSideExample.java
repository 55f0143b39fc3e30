/*
 * Reads the file named by the calls system property line by line. In each line it replaces ${NAME}
 * with the path that @video stored, then either sets up state for an @ line or sends the line as a
 * method call through DartSide. After each call it waits up to 5 s for a first answer, then until
 * 1.5 s pass with no answer or event, so late events print under the call that caused them. At the
 * end it dumps upload_request if an @db line created it.
 */
package app.bradevex.danz;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the Dart side on a calls file (mvn -q test -Dtest=DartSideExample -Dcalls=FILE): launches
 * the app, listens on the event channel, sends each call and prints each answer and event.
 * A line a call: the method's name, then its arguments as a JSON object. # starts a comment.
 * Lines that start with @ set up the device, the database or the server; ${NAME} in a later line
 * stands for the device path of the video that @video put there as NAME.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSideExample {
  @Test
  public void run() throws Exception {
    DartSide dart = new DartSide();
    dart.listen();
    Map<String, String> videos = new HashMap<>();
    SQLiteDatabase db = null;
    // Without -Dcalls, getProperty gives null and Paths.get throws, so the run fails at once.
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      // Substitution runs on every line before trimming and the comment check. A name that no
      // @video has stored yet stays as literal text.
      for (Map.Entry<String, String> video : videos.entrySet()) {
        line = line.replace("${" + video.getKey() + "}", video.getValue());
      }
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      System.out.println(">> " + line);
      // The name is the text before the first space, and the rest must be a JSON object. For
      // example, videoDuration {"assetIdentifier":"/x/a.mp4"} gives one argument, while a bare
      // noSuchMethod is parsed as {}.
      String name = line.split(" ", 2)[0];
      JSONObject json = new JSONObject(line.length() > name.length() ? line.substring(name.length()) : "{}");
      Map<String, Object> arguments = new HashMap<>();
      for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
        String key = keys.next();
        // org.json returns its NULL sentinel for a JSON null, so that case is mapped to Java null.
        // Nested objects and arrays are passed on as JSONObject and JSONArray.
        arguments.put(key, json.isNull(key) ? null : json.get(key));
      }
      switch (name) {
        // The marked lines: what the device, the database and the server hold.
        case "@video": // {"name", "dateTaken", "bytes", and the metadata keys: "duration", "location", "writer"}
          // Only the named metadata keys are set. Width and height are always 320×240, matching
          // the frame putVideo adds; "bytes" defaults to "video" and dateTaken to 0.
          Map<Integer, String> metadata = new HashMap<>();
          putIfPresent(json, "duration", android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, metadata);
          putIfPresent(json, "location", android.media.MediaMetadataRetriever.METADATA_KEY_LOCATION, metadata);
          putIfPresent(json, "writer", android.media.MediaMetadataRetriever.METADATA_KEY_WRITER, metadata);
          metadata.put(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
          metadata.put(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
          String path = dart.putVideo(json.getString("name"), json.optLong("dateTaken"),
              json.optString("bytes", "video").getBytes(), metadata);
          // Keyed by display name, so a second @video with the same name replaces the path that
          // ${name} gives.
          videos.put(json.getString("name"), path);
          System.out.println("on the device: " + path);
          break;
        case "@grant": // {"permission": "android.permission.CAMERA"}
          shadowOf(dart.activity.getApplication()).grantPermissions(json.getString("permission"));
          break;
        case "@answer": // the permission dialog: {"granted": false, "rationale": true}
          ShadowActivity.PermissionsRequest asked = shadowOf(dart.activity).getLastRequestedPermission();
          // Printed before answering, so the log shows which permission and request code the
          // answer goes to.
          System.out.println("dialog for " + asked.requestedPermissions[0] + ", request code " + asked.requestCode);
          dart.answerPermissionDialog(json.getBoolean("granted"), json.optBoolean("rationale"));
          break;
        case "@db": // videos.db with the row {"uploadRequestId": 7}
          // Only the handle from the last @db line is kept for the dump at the end.
          db = dart.uploadRequest(json.getInt("uploadRequestId"));
          break;
        case "@copy": // a file onto the server: {"from": FILE, "to": FILE in the server's folder}
          Files.copy(Paths.get(json.getString("from")), Paths.get(json.getString("to")),
              StandardCopyOption.REPLACE_EXISTING);
          break;
        case "@wait": // {"seconds": 12}
          // The condition is never true, so this idles for the full time; the looper clock moves
          // too, so delayed work posted to it runs.
          DartSide.idleUntil(() -> false, json.getLong("seconds") * 1000);
          break;
        default:
          DartSide.Answer answer = dart.call(name, arguments);
          // A call still unanswered after 5 s is only noted; its answer prints whenever it comes,
          // during this wait or a later one.
          if (!DartSide.idleUntil(() -> !answer.answers.isEmpty(), 5000)) {
            System.out.println(name + " -> (no answer yet)");
          }
          // Waits until 1.5 s pass with no new output, for at most 60 s, so this call's events
          // print before the next line runs.
          DartSide.idleUntil(() -> System.currentTimeMillis() - DartSide.lastOutput > 1500, 60_000);
      }
    }
    if (db != null) {
      try (Cursor rows = db.rawQuery("SELECT * FROM upload_request", null)) {
        System.out.println("upload_request: " + DatabaseUtils.dumpCursorToString(rows));
      }
    }
  }

  /**
   * Adds the key only when the JSON names it, so the retriever reports nothing for an absent key.
   * optString also turns a number such as 61500 into "61500".
   */
  private static void putIfPresent(JSONObject json, String name, int key, Map<Integer, String> metadata) {
    if (json.has(name)) {
      metadata.put(key, json.optString(name));
    }
  }
}
