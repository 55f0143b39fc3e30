package app.bradevex.danz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.bradevex.danz.DartSide.Answer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  private final DartSide dart = new DartSide();

  @Test
  public void startsWithBothChannelsSet() {
    DanzApplication application = (DanzApplication) dart.activity.getApplication();
    assertEquals("not implemented", dart.await("noSuchMethod", Map.of()).answers.get(0));
    assertNull(application.getEventSink());
    dart.listen();
    assertTrue(application.getEventSink() != null);
    dart.activity.c().cancel(DartSide.EVENTS, null);
    assertNull(application.getEventSink());
    assertSame(dart.activity, application.a());
  }

  @Test
  public void isGif() {
    assertEquals(true, dart.await("isGif", Map.of("assetIdentifier", "/x/clip.GIF")).value);
    assertEquals(true, dart.await("isGif", Map.of("assetIdentifier", "/x/WhatsApp Animated Gifs/a.mp4")).value);
    assertEquals(false, dart.await("isGif", Map.of("assetIdentifier", "/x/a.mp4")).value);
    Answer none = dart.await("isGif", Map.of());
    assertEquals("[null]", none.answers.toString());
  }

  @Test
  public void bestSupportedVideoCodec() {
    assertEquals(1, dart.await("bestSupportedVideoCodec", Map.of()).value);
  }
}
