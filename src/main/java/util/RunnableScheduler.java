package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the scheduled Runnables one after another, in order, on a thread of its own.
 */
public class RunnableScheduler {

    public static class Options {
        /**
         * Every scheduler gets this thread name unless setName is called.
         */
        private String _name = "RunnableScheduler";

        /** the name of the scheduler's thread */
        public Options setName(String name) {
            _name = name;
            return this;
        }
    }

    private final ExecutorService _executor;

    public RunnableScheduler() {
        this(new Options());
    }

    public RunnableScheduler(final Options options) {
        // One thread gives strict order with no overlap. Being a daemon, it does not keep the JVM
        // alive, so queued work may be lost at exit.
        _executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, options._name);
            t.setDaemon(true);
            return t;
        });
    }

    public void schedule(Runnable runnable) {
        // After shutdown() the executor rejects new Runnables.
        _executor.execute(runnable);
    }

    /** runs what is already scheduled, then ends the thread */
    public void shutdown() {
        // Returns at once and does not wait for queued Runnables to finish.
        _executor.shutdown();
    }
}
