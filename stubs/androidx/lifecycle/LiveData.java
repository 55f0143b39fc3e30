// Part of the small working replacement for WorkManager: an observable value, as AndroidX's
// LiveData. Values are set, and observers called, on the main thread.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LiveData<T> {
  private final List<s<T>> observers = new ArrayList<>();
  private T value;

  /** Adds an observer; it gets the latest value at once. */
  public void a(s<T> observer) {
    observers.add(observer);
    if (value != null) {
      observer.a(value);
    }
  }

  /** Removes an observer, also from inside its own call. */
  public void b(s<T> observer) {
    observers.remove(observer);
  }

  /**
   * No main-thread check here; AndroidX's LiveData.setValue throws IllegalStateException when
   * called off the main thread.
   */
  public void setValue(T value) {
    this.value = value;
    for (s<T> observer : new ArrayList<>(observers)) {
      observer.a(value);
    }
  }
}
