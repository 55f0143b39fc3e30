// Part of the small working replacement for WorkManager: the worker base, under the names the app
// calls.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
  private final Context context;
  private final WorkerParameters parameters;

  public ListenableWorker(Context appContext, WorkerParameters params) {
    this.context = appContext;
    this.parameters = params;
  }

  /** The application context. */
  public final Context a() {
    return context;
  }

  /** The input data. */
  public final e d() {
    return parameters.input;
  }

  /** The result of the work: the state it moves the request to, and the output. */
  public static final class a {
    final n_2.a state;
    final e output;

    private a(n_2.a state, e output) {
      this.state = state;
      this.output = output;
    }

    /** Failure. */
    public static a a() {
      return new a(n_2.a.FAILED, e.EMPTY);
    }

    /** Failure with output. */
    public static a a(e output) {
      return new a(n_2.a.FAILED, output);
    }

    /** Retry: the work runs again after a back-off delay. */
    public static a b() {
      return new a(n_2.a.ENQUEUED, e.EMPTY);
    }

    /** Success with output. */
    public static a b(e output) {
      return new a(n_2.a.SUCCEEDED, output);
    }
  }
}
