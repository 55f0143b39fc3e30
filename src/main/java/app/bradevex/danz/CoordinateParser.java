/*
 * Splits a string such as "+40.7-74.0" at its last plus or minus sign into latitude and longitude
 * doubles, returned in a map. Null input or a string with no sign gives null without calling the
 * listener.
 */
package app.bradevex.danz;

import java.util.HashMap;
import java.util.Map;

public class CoordinateParser {
  protected static Map<String, Double> parseCoordinates(String value, ParseErrorListener listener) {
    if (value != null) {
      int lastPlusIndex = value.lastIndexOf('+');
      int lastMinusIndex = value.lastIndexOf('-');

      // Example: "+40.7-74.0" gives lastPosIndex 5, so lat is "+40.7" and lon is "-74.0". If the
      // only sign is at index 0, lat is empty, parsing throws and the listener is told.
      int lastPosIndex = Math.max(lastPlusIndex, lastMinusIndex);

      if (lastPosIndex >= 0) {
        String lat = value.substring(0, lastPosIndex);
        String lon = value.substring(lastPosIndex);

        try {
          double latD = Double.parseDouble(lat);
          double lonD = Double.parseDouble(lon);
          Map<String, Double> result = new HashMap<>();

          result.put("latitude", latD);
          result.put("longitude", lonD);

          return result;
        } catch (NumberFormatException e) {
          listener.onParseError(e, value);
          return null;
        }
      }
    }

    return null;
  }

  public interface ParseErrorListener {
    public void onParseError(NumberFormatException e, String value);
  }
}
