/*
 * Checks the device-side methods against videos planted with DartSide.putVideo. It covers listing
 * newest first, thumbnails as JPEG, the SHA-1 of a file, and reading the writer, duration and
 * location metadata. Absent or unreadable metadata must give a null answer, and bad paths must
 * give FILE_NOT_FOUND or a path error. The last two tests call CoordinateParser and HashUtils
 * directly instead of going through the channel.
 */
package app.bradevex.danz;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_LOCATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static android.media.MediaMetadataRetriever.METADATA_KEY_WRITER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
  /**
   * A path that no test creates, used to reach each method's FILE_NOT_FOUND error.
   */
  private static final String MISSING = "/no/such/video.mp4";
  private final DartSide dart = new DartSide();

  /**
   * These methods take the video's device path under the key assetIdentifier.
   */
  private Map<String, Object> asset(String path) {
    return Map.of("assetIdentifier", path);
  }

  @Test
  public void listAllVideosInDeviceNewestFirst() throws Exception {
    DartSide.Answer none = dart.await("listAllVideosInDevice", Map.of());
    // Idles 200 ms more after the first answer, so a second reply, if one were sent, would show in
    // the size check.
    DartSide.idleUntil(() -> false, 200);
    assertEquals(1, none.answers.size());
    assertEquals("VIDEOS_NOT_FOUND", none.code);

    List<String> newestFirst = new ArrayList<>();
    // The videos are inserted as b, c, a with taken times 3000, 4000, 1000. The expected list is
    // built as c, b, a, so the answer must be sorted by date taken, descending, not by insertion
    // order or by name.
    newestFirst.add(dart.putVideo("b.mp4", 3000, new byte[] {2}, Map.of()));
    newestFirst.add(0, dart.putVideo("c.mp4", 4000, new byte[] {3}, Map.of()));
    newestFirst.add(dart.putVideo("a.mp4", 1000, new byte[] {1}, Map.of()));
    assertEquals(newestFirst, dart.await("listAllVideosInDevice", Map.of()).value);
  }

  @Test
  public void getVideoThumbnailGeneratesJpeg() throws Exception {
    String path = dart.putVideo("a.mp4", 1000, new byte[] {1}, Map.of(METADATA_KEY_DURATION, "2000",
        METADATA_KEY_VIDEO_WIDTH, "320", METADATA_KEY_VIDEO_HEIGHT, "240"));
    byte[] jpeg = (byte[]) dart.await("getVideoThumbnail", asset(path)).value;
    // 0xFF 0xD8 is the JPEG start-of-image marker; the image comes from the frame putVideo placed
    // at 1,000,000 µs.
    assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
  }

  @Test
  public void sha1OfFile() throws Exception {
    File file = File.createTempFile("clip", ".mp4");
    Files.write(file.toPath(), "abc".getBytes());
    // The standard SHA-1 of "abc", in lowercase hex.
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
        dart.await("sha1OfFile", Map.of("filePath", file.getPath())).value);
  }

  @Test
  public void videoMetadata() throws Exception {
    String path = dart.putVideo("a.mp4", 1000, new byte[] {1}, Map.of(METADATA_KEY_DURATION, "61500",
        METADATA_KEY_LOCATION, "+40.7128-74.0060", METADATA_KEY_WRITER, "{\"videoId\":3}"));
    assertEquals("{\"videoId\":3}", dart.await("getUserDataFromVideoAsset", asset(path)).value);
    // Comes back as a Long of milliseconds, parsed from the metadata string "61500".
    assertEquals(61500L, dart.await("videoDuration", asset(path)).value);
    // "+40.7128-74.0060" splits at the second sign, and the double drops the trailing zero, so
    // -74.0060 becomes -74.006.
    assertEquals(Map.of("latitude", 40.7128, "longitude", -74.006), dart.await("getLocationMetadata", asset(path)).value);
  }

  @Test
  public void metadataThatIsMissingOrUnreadableGivesNull() throws Exception {
    // The location has no second signed part, the writer is not JSON, and no duration is set.
    String path = dart.putVideo("a.mp4", 1000, new byte[] {1},
        Map.of(METADATA_KEY_LOCATION, "40.7128", METADATA_KEY_WRITER, "not json"));
    for (String method : new String[] {"getUserDataFromVideoAsset", "videoDuration", "getLocationMetadata"}) {
      // "[null]" means exactly one answer and no error: an error would print as "error CODE: ...".
      assertEquals(method, "[null]", dart.await(method, asset(path)).answers.toString());
    }
  }

  @Test
  public void errors() {
    // An empty path and an absent key give different codes.
    assertEquals("VIDEO_PATH_EMPTY", dart.await("getVideoThumbnail", asset("")).code);
    assertEquals("VIDEO_PATH_NULL", dart.await("getVideoThumbnail", Map.of()).code);
    for (String method : new String[] {"getVideoThumbnail", "getUserDataFromVideoAsset", "videoDuration", "getLocationMetadata"}) {
      assertEquals(method, "FILE_NOT_FOUND", dart.await(method, asset(MISSING)).code);
    }
    assertEquals("FILE_NOT_FOUND", dart.await("sha1OfFile", Map.of("filePath", MISSING)).code);
  }

  @Test
  public void coordinatesSplitAtTheLastSign() {
    List<String> unparsable = new ArrayList<>();
    // The listener collects each string that fails to parse; null input returns null without
    // calling it, as the final list shows.
    CoordinateParser.ParseErrorListener listener = (e, value) -> unparsable.add(value);
    // The split is made at the last sign: "-33.86+151.2" gives -33.86 and 151.2, while "+40.7128"
    // has no second part.
    assertEquals(Map.of("latitude", -33.86, "longitude", 151.2), CoordinateParser.parseCoordinates("-33.86+151.2", listener));
    assertNull(CoordinateParser.parseCoordinates("+40.7128", listener));
    // Splits, but "+4x.1" is not a number, so this too goes to the listener.
    assertNull(CoordinateParser.parseCoordinates("+4x.1-74.0", listener));
    assertNull(CoordinateParser.parseCoordinates(null, listener));
    assertEquals(List.of("+40.7128", "+4x.1-74.0"), unparsable);
  }

  @Test
  public void toHexGivesTwoLowercaseDigitsPerByte() {
    // Each byte becomes two lowercase, zero-padded digits read as unsigned: 0→00, 15→0f, (byte)
    // 0xa0→a0, -1→ff.
    assertEquals("000fa0ff", HashUtils.toHex(new byte[] {0, 15, (byte) 0xa0, (byte) 0xff}));
  }
}
