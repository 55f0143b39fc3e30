// Part of the small working replacement for WorkManager: a request's info, its state and output.
package androidx.work;

public final class n_2 {
  private final a state;
  private final e output;

  n_2(a state, e output) {
    this.state = state;
    this.output = output;
  }

  public e a() {
    return output;
  }

  public a b() {
    return state;
  }

  @Override
  public String toString() {
    return state + " " + output;
  }

  /**
   * No BLOCKED state, unlike WorkManager's WorkInfo.State.
   */
  public enum a {
    ENQUEUED,
    RUNNING,
    SUCCEEDED,
    FAILED,
    CANCELLED;

    /** Whether the work has finished. */
    public boolean b() {
      return this == SUCCEEDED || this == FAILED || this == CANCELLED;
    }
  }
}
