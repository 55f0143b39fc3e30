// Part of the small working replacement for WorkManager: a worker whose work runs on the
// background thread.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {
  public Worker(Context appContext, WorkerParameters params) {
    super(appContext, params);
  }

  /** Does the work. */
  public abstract ListenableWorker.a k();
}
