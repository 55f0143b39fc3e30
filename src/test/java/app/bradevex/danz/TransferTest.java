/*
 * Runs uploads and downloads against a VideoServer on a free port over a temporary folder, while
 * DartSide listens for the progress and result events the transfers send. upload sends
 * uploadVideoFile for request 7, checks the immediate answer, then waits for an uploaded or
 * uploadError event; row reads back what the app wrote to upload_request. Downloads use download
 * to build their arguments, then check the saved file, the progress events and the answer map.
 * Each test gets a new server, folder and DartSide, and stopServer shuts the server down
 * afterwards.
 */
package app.bradevex.danz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
  private final DartSide dart = new DartSide();
  private final File folder = Files.createTempDirectory("server").toFile();
  private final HttpServer server = VideoServer.start(0, folder);
  /**
   * Port 0 lets the system choose, so the URL is built from the address actually bound.
   */
  private final String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
  /**
   * Filled from a fixed seed, so the content and its SHA-1 are the same on every run.
   */
  private final byte[] bytes = new byte[50_000];

  public TransferTest() throws Exception {
    new Random(7).nextBytes(bytes);
    // Listening starts in the constructor, before any call, so no progress event is missed.
    dart.listen();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private File file(File dir, String name) throws Exception {
    File file = new File(dir, name);
    Files.write(file.toPath(), bytes);
    return file;
  }

  /** Uploads clip.mp4 as upload request 7, and gives the event it ends with. */
  private Map<?, ?> upload(String uri, String sha1) throws Exception {
    // The eleven arguments exceed Map.of's ten pairs, so two are added with putAll into a mutable
    // HashMap. The device file is a fresh copy of bytes named clip.mp4 in a new temp folder.
    Map<String, Object> arguments = new HashMap<>(Map.of("uri", uri, "uploadRequestId", 7, "deviceUuid", "dev-1",
        "assetIdentifierOnDevice", file(Files.createTempDirectory("phone").toFile(), "clip.mp4").getPath(),
        "videoFileSha1", sha1, "encodingFormat", 1, "videoSegmentUuid", "seg-7", "videoId", 3, "makePublic", false));
    arguments.putAll(Map.of("videoStart", 0.0, "videoEnd", 1.0));
    // The call answers at once with "seg-71", the segment uuid "seg-7" followed by "1"; the
    // transfer's outcome comes later as an event.
    assertEquals("seg-71", dart.await("uploadVideoFile", arguments).value);
    assertTrue(DartSide.idleUntil(() -> !events("uploaded").isEmpty() || !events("uploadError").isEmpty(), 20_000));
    // Prefers the first uploaded event and falls back to the first uploadError.
    return events("uploaded").isEmpty() ? events("uploadError").get(0) : events("uploaded").get(0);
  }

  private List<Map<?, ?>> events(String name) {
    List<Map<?, ?>> found = new ArrayList<>();
    // Iterates over a copy, so events added meanwhile by another thread cannot break the loop.
    for (Object event : new ArrayList<>(dart.events)) {
      if (name.equals(((Map<?, ?>) event).get("event"))) {
        found.add((Map<?, ?>) event);
      }
    }
    return found;
  }

  /**
   * Progress must rise strictly with each event and end exactly at 1.0; with no events, last stays
   * 0 and the check fails.
   */
  private void assertProgressRisesToOne(String name) {
    double last = 0;
    for (Map<?, ?> event : events(name)) {
      assertTrue((Double) event.get("progress") > last);
      last = (Double) event.get("progress");
    }
    assertEquals(1.0, last, 0);
  }

  private String row(SQLiteDatabase db) {
    // updated_at IS NOT NULL reads back as 1 or 0, and a NULL text column prints as "null", giving
    // for example "UUID 1 200 null 1".
    try (Cursor row = db.rawQuery("SELECT encoder_request_uuid, upload_success, status_code, error_description, "
        + "updated_at IS NOT NULL FROM upload_request WHERE upload_request_id = 7", null)) {
      row.moveToFirst();
      return row.getString(0) + " " + row.getInt(1) + " " + row.getInt(2) + " " + row.getString(3) + " " + row.getInt(4);
    }
  }

  @Test
  public void uploadVideoFile() throws Exception {
    SQLiteDatabase db = dart.uploadRequest(7);
    // The real SHA-1 of bytes; uploadErrors sends a wrong one and is refused.
    Map<?, ?> uploaded = upload(url + "/upload", HashUtils.toHex(java.security.MessageDigest.getInstance("SHA-1").digest(bytes)));
    assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "clip.mp4").toPath()));
    assertProgressRisesToOne("uploadProgress");
    assertEquals("uploaded", uploaded.get("event"));
    // Success stores the event's encoderRequestUuid, success 1, status 200, no error, and a set
    // updated_at.
    assertEquals(uploaded.get("encoderRequestUuid") + " 1 200 null 1", row(db));
  }

  @Test
  public void uploadErrors() throws Exception {
    SQLiteDatabase db = dart.uploadRequest(7);
    // The wrong hash gets 400 "FAILED", in both the event and the row, and no file is left on the
    // server.
    Map<?, ?> refused = upload(url + "/upload", "0000000000000000000000000000000000000000");
    assertEquals(List.of(400, "FAILED"), List.of(refused.get("errorCode"), refused.get("errorMessage")));
    assertEquals("null 0 400 FAILED 1", row(db));
    assertFalse(new File(folder, "clip.mp4").exists());

    int closedPort;
    // A port bound and then closed is free and most likely refuses the connection.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    // Cleared so upload finds this attempt's error event, not the one from the first attempt.
    dart.events.clear();
    // With no response from the server, the error code is 0.
    assertEquals(0, upload("http://localhost:" + closedPort + "/upload", "0").get("errorCode"));
  }

  /**
   * Builds downloadVideoFile's arguments for a file name on the server; the file is saved at
   * onDevice's path.
   */
  private Map<String, Object> download(String name, File onDevice) {
    Map<String, Object> arguments = new HashMap<>(Map.of("uri", url + "/" + name, "deviceUuid", "dev-1",
        "assetIdentifier", name, "assetIdentifierOnDevice", onDevice.getPath(), "videoId", 3, "makePublic", false));
    arguments.putAll(Map.of("videoStart", 0.0, "videoEnd", 1.0));
    return arguments;
  }

  @Test
  public void downloadVideoFile() throws Exception {
    file(folder, "clip.mp4");
    File onDevice = new File(Files.createTempDirectory("phone").toFile(), "clip.mp4");
    // Unlike an upload, a download's answer comes only when the file is done, and it carries the
    // result map.
    Map<?, ?> answer = (Map<?, ?>) dart.await("downloadVideoFile", download("clip.mp4", onDevice)).value;
    assertArrayEquals(bytes, Files.readAllBytes(onDevice.toPath()));
    assertProgressRisesToOne("downloadProgress");
    // fileSize is a Long, and the SHA-1 is of the saved file, which the check above shows equals
    // the served bytes.
    assertEquals(List.of((long) bytes.length, onDevice.getPath(), HashUtils.sha1Hex(onDevice)),
        List.of(answer.get("fileSize"), answer.get("filePath"), answer.get("videoFileSha1")));
  }

  /** What the worker has read is on the device's file before the rest of the body comes. */
  @Test
  public void downloadWritesWhileTheBodyComes() throws Exception {
    CountDownLatch rest = new CountDownLatch(1);
    HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Sends the first 40,000 of the 50,000 bytes, then holds the rest until the test counts down,
    // for at most 20 s.
    slow.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, bytes.length);
      exchange.getResponseBody().write(bytes, 0, 40_000);
      exchange.getResponseBody().flush();
      try {
        rest.await(20, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
      exchange.getResponseBody().write(bytes, 40_000, bytes.length - 40_000);
      exchange.close();
    });
    slow.start();
    File onDevice = new File(Files.createTempDirectory("phone").toFile(), "clip.mp4");
    Map<String, Object> arguments = download("clip.mp4", onDevice);
    arguments.put("uri", "http://127.0.0.1:" + slow.getAddress().getPort() + "/clip.mp4");
    DartSide.Answer answer = dart.call("downloadVideoFile", arguments);
    // At least 32,768 bytes must reach the file while the server holds back the rest, which shows
    // the app writes as it reads.
    boolean written = DartSide.idleUntil(() -> onDevice.length() >= 32_768, 5000);
    // Released whatever the check gave, so the download and the server thread can finish before
    // the assertion.
    rest.countDown();
    assertTrue(DartSide.idleUntil(() -> !answer.answers.isEmpty(), 20_000));
    slow.stop(0);
    // Asserted last, so even on failure the transfer has finished and the server has stopped.
    assertTrue(written);
  }

  @Test
  public void downloadRetriesUntilTheFileIsThere() throws Exception {
    File onDevice = new File(Files.createTempDirectory("phone").toFile(), "later.mp4");
    DartSide.Answer answer = dart.call("downloadVideoFile", download("later.mp4", onDevice));
    // For 2 s the file is absent and no answer comes: the download waits instead of failing.
    assertFalse(DartSide.idleUntil(() -> !answer.answers.isEmpty(), 2000));
    file(folder, "later.mp4");
    // Moves the looper clock 10 s ahead, so a retry delayed on the main looper becomes due now.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertTrue(DartSide.idleUntil(() -> !answer.answers.isEmpty(), 20_000));
    // The size is that of the file placed after the call began.
    assertEquals((long) bytes.length, ((Map<?, ?>) answer.value).get("fileSize"));
  }
}
