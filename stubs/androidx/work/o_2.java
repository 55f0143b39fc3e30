// Small working replacement for WorkManager, under the short name the app calls (the served
// WorkManager is an AAR whose own short names clash with these). It runs the workers through
// androidx.work.impl.utils.k.b: its background executor runs the work, its main-thread executor
// delivers the request's infos.
package androidx.work;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.work.impl.utils.k.b;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class o_2 {
  /** How long work that asked to retry waits before it runs again. */
  static final long BACKOFF_MILLIS = 10_000;

  private static o_2 instance;

  private final Application context;
  private final b taskExecutor = new b();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Work is held only in memory, so enqueued work is lost with the process, unlike WorkManager,
   * which keeps work in its database.
   */
  private final Map<String, Work> uniqueWork = new HashMap<>();
  private final Map<UUID, LiveData<n_2>> infos = new HashMap<>();

  private o_2(Application context) {
    this.context = context;
  }

  /** The instance, set up with the running application's context. */
  public static synchronized o_2 a() {
    Application application = ActivityThread.currentApplication();
    if (instance == null || instance.context != application) {
      instance = new o_2(application);
    }
    return instance;
  }

  /** Unique work of that name; a() on what it gives enqueues it. */
  public UniqueWork a(String name, f_2 policy, j_2 request) {
    return new UniqueWork(name, policy, request);
  }

  /** The request's info, to observe. */
  public synchronized LiveData<n_2> a(UUID id) {
    return infos.computeIfAbsent(id, key -> new LiveData<>());
  }

  public final class UniqueWork {
    private final String name;
    private final f_2 policy;
    private final j_2 request;

    UniqueWork(String name, f_2 policy, j_2 request) {
      this.name = name;
      this.policy = policy;
      this.request = request;
    }

    public void a() {
      synchronized (o_2.this) {
        Work existing = uniqueWork.get(name);
        if (existing != null && !existing.state.b()) {
          if (policy == f_2.KEEP) {
            return;
          }
          // Cancelling here only changes the state, so a running worker is not told to stop as
          // WorkManager would; its later result is dropped because moveTo refuses a finished
          // state.
          existing.moveTo(n_2.a.CANCELLED, e.EMPTY);
        }
        Work work = new Work(request);
        uniqueWork.put(name, work);
        work.moveTo(n_2.a.ENQUEUED, e.EMPTY);
        taskExecutor.a(work);
      }
    }
  }

  private final class Work implements Runnable {
    private final p_2 request;
    private final LiveData<n_2> info;
    private volatile n_2.a state = n_2.a.ENQUEUED;

    Work(p_2 request) {
      this.request = request;
      this.info = o_2.this.a(request.a());
    }

    /** Moves the request to a state and delivers its info; finished work stays as it is. */
    synchronized boolean moveTo(n_2.a next, e output) {
      if (state.b()) {
        return false;
      }
      state = next;
      n_2 value = new n_2(next, output);
      taskExecutor.a().execute(() -> info.setValue(value));
      return true;
    }

    @Override
    public void run() {
      if (!moveTo(n_2.a.RUNNING, e.EMPTY)) {
        return;
      }
      ListenableWorker.a result;
      try {
        Worker worker = request.workerClass
            .getConstructor(android.content.Context.class, WorkerParameters.class)
            .newInstance(context, new WorkerParameters(request.input));
        result = worker.k();
      } catch (ReflectiveOperationException | RuntimeException exception) {
        result = ListenableWorker.a.a();
      }
      if (moveTo(result.state, result.output) && result.state == n_2.a.ENQUEUED) {
        // Every retry waits a fixed 10 s, unlike WorkManager's default exponential backoff that
        // starts at 30 s.
        mainHandler.postDelayed(() -> taskExecutor.a(this), BACKOFF_MILLIS);
      }
    }
  }
}
