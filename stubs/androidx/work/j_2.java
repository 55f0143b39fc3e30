// Part of the small working replacement for WorkManager: a one-time work request.
package androidx.work;

public final class j_2 extends p_2 {
  private j_2(Class<? extends Worker> workerClass, e input) {
    super(workerClass, input);
  }

  public static final class a extends p_2.a<a, j_2> {
    public a(Class<? extends Worker> workerClass) {
      super(workerClass);
    }

    public j_2 a() {
      return new j_2(workerClass, input);
    }
  }
}
