/*
 * Computes a file's SHA-1 by feeding it to MessageDigest in 8192-byte reads, then renders the
 * digest as lowercase hex, two characters per byte.
 */
package app.bradevex.danz;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

  public static String sha1Hex(File file) throws IOException, NoSuchAlgorithmException {
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");

    try (InputStream fis = new FileInputStream(file)) {
      byte[] data = new byte[8192];
      int read = 0;

      while ((read = fis.read(data)) != -1) {
        // Only the first read bytes are hashed, because the final read can fill just part of the
        // buffer.
        sha1.update(data, 0, read);
      }

      return toHex(sha1.digest());
    }
  }

  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
  public static String toHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for ( int j = 0; j < bytes.length; j++ ) {
      // Masking turns a signed byte into 0 to 255; byte -1 becomes 255, giving indexes 15 and 15,
      // so "ff".
      int v = bytes[j] & 0xFF;
      hexChars[j * 2] = HEX_DIGITS[v >>> 4];
      hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
    }
    return new String(hexChars);
  }
}
