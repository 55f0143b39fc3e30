// Part of the small working replacement for WorkManager: a worker's input or output data, under
// the short name the app calls. A getter gives its default when the key holds another type.
package androidx.work;

import java.util.HashMap;
import java.util.Map;

public final class e {
  static final e EMPTY = new e.a().a();

  private final Map<String, Object> values;

  private e(Map<String, Object> values) {
    this.values = values;
  }

  private <T> T get(String key, Class<T> type, T defaultValue) {
    Object value = values.get(key);
    return type.isInstance(value) ? type.cast(value) : defaultValue;
  }

  public String a(String key) {
    return get(key, String.class, null);
  }

  public int a(String key, int defaultValue) {
    return get(key, Integer.class, defaultValue);
  }

  public long a(String key, long defaultValue) {
    return get(key, Long.class, defaultValue);
  }

  public double a(String key, double defaultValue) {
    return get(key, Double.class, defaultValue);
  }

  public boolean a(String key, boolean defaultValue) {
    return get(key, Boolean.class, defaultValue);
  }

  @Override
  public String toString() {
    return values.toString();
  }

  public static final class a {
    private final Map<String, Object> values = new HashMap<>();

    private a put(String key, Object value) {
      values.put(key, value);
      return this;
    }

    public a a(String key, String value) {
      return put(key, value);
    }

    public a a(String key, int value) {
      return put(key, value);
    }

    public a a(String key, long value) {
      return put(key, value);
    }

    public a a(String key, double value) {
      return put(key, value);
    }

    public a a(String key, boolean value) {
      return put(key, value);
    }

    /**
     * No size limit is checked; AndroidX's Data.Builder.build() throws IllegalStateException when
     * the serialized data passes its 10 KB limit.
     */
    public e a() {
      return new e(new HashMap<>(values));
    }
  }
}
