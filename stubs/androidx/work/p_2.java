// Part of the small working replacement for WorkManager: a work request, under the short name the
// app calls.
package androidx.work;

import java.util.UUID;

public abstract class p_2 {
  private final UUID id = UUID.randomUUID();
  final Class<? extends Worker> workerClass;
  final e input;

  p_2(Class<? extends Worker> workerClass, e input) {
    this.workerClass = workerClass;
    this.input = input;
  }

  /** The request's id. */
  public UUID a() {
    return id;
  }

  public abstract static class a<B extends a<B, W>, W extends p_2> {
    final Class<? extends Worker> workerClass;
    e input = e.EMPTY;

    a(Class<? extends Worker> workerClass) {
      this.workerClass = workerClass;
    }

    /** Sets the input data. */
    @SuppressWarnings("unchecked")
    public B a(e input) {
      this.input = input;
      return (B) this;
    }
  }
}
