package androidx.work.impl.utils.k;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class b implements a {
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private final Executor mainThreadExecutor = new Executor(){

        @Override
        public void execute(Runnable runnable) {
            // Runs the task on the main thread, through the main-looper Handler.
            b.this.b(runnable);
        }
    };
    /**
     * Only backgroundExecutor creates threads here. The latest one is recorded in
     * currentBackgroundThread, and each gets a new number suffix.
     */
    private final ThreadFactory backgroundThreadFactory = new ThreadFactory(){
        private int threadCount = 0;

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
            thread.setName("WorkManager-WorkManagerTaskExecutor-thread-" + this.threadCount);
            ++this.threadCount;
            // currentBackgroundThread stays null until backgroundExecutor creates its first thread,
            // which happens on the first submitted task. If that thread dies, it moves to its
            // replacement.
            b.this.currentBackgroundThread = thread;
            return thread;
        }
    };
    /**
     * backgroundThreadFactory must be declared above this line, because field initializers run in
     * order. Otherwise it would still be null here.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(this.backgroundThreadFactory);
    /**
     * volatile, so b() callers on other threads see the thread set inside the factory.
     */
    volatile Thread currentBackgroundThread;

    @Override
    public Executor a() {
        return this.mainThreadExecutor;
    }

    @Override
    public void a(Runnable runnable) {
        this.backgroundExecutor.execute(runnable);
    }

    @Override
    public Thread b() {
        return this.currentBackgroundThread;
    }

    public void b(Runnable runnable) {
        this.mainThreadHandler.post(runnable);
    }

    @Override
    public Executor c() {
        return this.backgroundExecutor;
    }

}
