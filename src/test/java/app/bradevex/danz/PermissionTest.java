/*
 * Drives checkPermission and requestPermission through the channel and answers the dialog with
 * DartSide.answerPermissionDialog. The tests check which Android permission each short name asks
 * for and which status number each answer yields. request sends the call and confirms that nothing
 * is answered before the dialog is, because the status is sent only once the dialog's result
 * reaches the activity.
 */
package app.bradevex.danz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.bradevex.danz.DartSide.Answer;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
  private final DartSide dart = new DartSide();

  @Test
  public void checkPermission() {
    // The short name is checked as android.permission.CAMERA, as the grant that follows shows.
    assertEquals(false, dart.await("checkPermission", Map.of("permission", "CAMERA")).value);
    shadowOf(dart.activity.getApplication()).grantPermissions("android.permission.CAMERA");
    assertEquals(true, dart.await("checkPermission", Map.of("permission", "CAMERA")).value);
  }

  private Answer request(String permission) {
    Answer answer = dart.call("requestPermission", Map.of("permission", permission));
    // 100 ms is enough for an immediate answer to have shown up; none may come before the dialog
    // is answered.
    DartSide.idleUntil(() -> false, 100);
    assertTrue(answer.answers.isEmpty());
    return answer;
  }

  @Test
  public void requestPermissionAnswersWhenTheDialogIsAnswered() {
    Answer answer = request("ACCESS_FINE_LOCATION");
    PermissionsRequest asked = shadowOf(dart.activity).getLastRequestedPermission();
    // The first request in a fresh activity uses request code 0.
    assertEquals(0, asked.requestCode);
    assertEquals("android.permission.ACCESS_FINE_LOCATION", asked.requestedPermissions[0]);
    dart.answerPermissionDialog(true, false);
    // A grant answers status 3.
    assertEquals("[3]", answer.answers.toString());
  }

  @Test
  public void permissionNames() {
    String[] asked = new String[3];
    String[] names = {"WHEN_IN_USE_LOCATION", "ALWAYS_LOCATION", "NO_SUCH_PERMISSION"};
    for (int i = 0; i < names.length; i++) {
      request(names[i]);
      asked[i] = shadowOf(dart.activity).getLastRequestedPermission().requestedPermissions[0];
      // Each dialog is denied before the next request, so no request is left open when the next
      // one is made.
      dart.answerPermissionDialog(false, false);
    }
    // Both location names ask for fine location, and an unknown name is requested as the literal
    // ERROR.
    assertEquals("[android.permission.ACCESS_FINE_LOCATION, android.permission.ACCESS_FINE_LOCATION, ERROR]",
        Arrays.toString(asked));
  }

  /**
   * The status that the dialog's answer gives: 2 and 4 when denied, 0 for another request code and
   * for a request made while another is open, which Android answers with empty arrays.
   */
  @Test
  public void permissionStatusRules() {
    Answer mayAskAgain = request("CAMERA");
    dart.answerPermissionDialog(false, true);
    Answer neverAskAgain = request("CAMERA");
    dart.answerPermissionDialog(false, false);
    Answer otherRequestCode = request("CAMERA");
    shadowOf(dart.activity.getApplication()).grantPermissions("android.permission.CAMERA");
    // Code 1 is not the code of the request still open, so that request is answered 0 even though
    // CAMERA is now granted.
    dart.activity.onRequestPermissionsResult(1, new String[] {"android.permission.CAMERA"}, new int[] {0});
    // Android still counts the third request as open, so it answers the next one at once.
    Answer interrupted = dart.await("requestPermission", Map.of("permission", "CAMERA"));
    // Each list holds exactly one status: denied with rationale 2, denied without 4, then 0 and 0.
    assertEquals("[2] [4] [0] [0]", mayAskAgain.answers + " " + neverAskAgain.answers + " "
        + otherRequestCode.answers + " " + interrupted.answers);
  }
}
