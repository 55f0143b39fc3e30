// Part of the small working replacement for WorkManager: AndroidX's observer, under the short name
// the app calls.
package androidx.lifecycle;

public interface s<T> {
  void a(T value);
}
