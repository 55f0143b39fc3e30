package androidx.work.impl.utils.k;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class b implements a {
    private final Handler a = new Handler(Looper.getMainLooper());
    private final Executor b = new Executor(){

        @Override
        public void execute(Runnable runnable) {
            // Runs the task on the main thread, through the main-looper Handler.
            b.this.b(runnable);
        }
    };
    /**
     * Only the executor e creates threads here. The latest one is recorded in c, and each gets a
     * new number suffix.
     */
    private final ThreadFactory d = new ThreadFactory(){
        private int a = 0;

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
            thread.setName("WorkManager-WorkManagerTaskExecutor-thread-" + this.a);
            ++this.a;
            // c stays null until e creates its first thread, which happens on the first submitted
            // task. If that thread dies, c moves to its replacement.
            b.this.c = thread;
            return thread;
        }
    };
    /**
     * d must be declared above this line, because field initializers run in order. Otherwise d
     * would still be null here.
     */
    private final ExecutorService e = Executors.newSingleThreadExecutor(this.d);
    /**
     * volatile, so b() callers on other threads see the thread set inside the factory.
     */
    volatile Thread c;

    @Override
    public Executor a() {
        return this.b;
    }

    @Override
    public void a(Runnable runnable) {
        this.e.execute(runnable);
    }

    @Override
    public Thread b() {
        return this.c;
    }

    public void b(Runnable runnable) {
        this.a.post(runnable);
    }

    @Override
    public Executor c() {
        return this.e;
    }

}
