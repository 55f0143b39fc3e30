/*
 * Declares two executor getters, a Runnable-submitting method and a Thread getter.
 */
package androidx.work.impl.utils.k;

import java.util.concurrent.Executor;

public interface a {
    public Executor a();
    void a(Runnable runnable);
    public Thread b();
    public Executor c();
}
