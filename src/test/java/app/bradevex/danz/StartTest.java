/*
 * Checks the startup wiring: the activity runs under DanzApplication, unknown methods are answered
 * as not implemented, the application's event sink follows listen and cancel on the events
 * channel, and isGif and bestSupportedVideoCodec answer as expected.
 */
package app.bradevex.danz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  private final DartSide dart = new DartSide();

  @Test
  public void startsWithTheMethodChannelAnsweringUnknownMethodsNotImplemented() {
    assertTrue(dart.activity.getApplication() instanceof DanzApplication);
    assertEquals("[not implemented]", dart.await("noSuchMethod", Map.of()).answers.toString());
  }

  @Test
  public void theEventSinkIsTheListenersUntilItCancels() {
    DanzApplication application = (DanzApplication) dart.activity.getApplication();
    assertNull(application.getEventSink());
    dart.listen();
    // Whatever goes into the sink lands in DartSide's events list, so the sink is the listener's.
    application.getEventSink().a("hello");
    assertEquals(List.of("hello"), dart.events);
    dart.activity.c().cancel(DartSide.EVENTS, null);
    assertNull(application.getEventSink());
  }

  @Test
  public void isGif() {
    assertEquals(true, dart.await("isGif", Map.of("assetIdentifier", "/x/clip.GIF")).value);
    // A path inside this folder counts as a GIF even with an .mp4 name, and the ".GIF" case above
    // shows the extension check ignores case.
    assertEquals(true, dart.await("isGif", Map.of("assetIdentifier", "/x/WhatsApp Animated Gifs/a.mp4")).value);
    assertEquals(false, dart.await("isGif", Map.of("assetIdentifier", "/x/a.mp4")).value);
    // With no assetIdentifier, the answer is a single null rather than an error.
    assertEquals("[null]", dart.await("isGif", Map.of()).answers.toString());
  }

  @Test
  public void bestSupportedVideoCodec() {
    assertEquals(1, dart.await("bestSupportedVideoCodec", Map.of()).value);
  }
}
