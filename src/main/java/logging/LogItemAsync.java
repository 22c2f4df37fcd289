/*
 * Makes logging asynchronous by placing entries in a queue that one background thread empties into
 * the next handler in the chain. write only enqueues under _sync and wakes the thread. The thread
 * takes a snapshot of the queue under the lock, writes the items outside it and returns each item
 * to LogItemPool. cleanup clears _stillProcessing and joins the thread, which writes whatever is
 * still queued and then calls cleanup on the next handler.
 */
package logging;

import java.util.LinkedList;

public class LogItemAsync implements LogItemHandler {
    // Common data members
    private LogItemHandler _next = null;

    /**
     * Shared between callers of write and the consumer thread; all access happens while holding
     * _sync.
     */
    private final LinkedList _logItemQueue = new LinkedList();
    private final LogItemQueueThread _logItemQueueThread;
    private final Object _sync = new Object();
    /**
     * Cleared by cleanup or by an interrupt, which ends the main loop and starts the final drain.
     */
    private boolean _stillProcessing = true;

    private static class LogItemQueueThread extends Thread {
        LinkedList tmplogItemQueue;

        private final LogItemAsync owner;

        LogItemQueueThread(LogItemAsync owner) { this.owner = owner; }

        public void run() {
            LogItem item = null;

            while (owner._stillProcessing) {
                synchronized (owner._sync) {
                    // The loop also guards against spurious wakeups and exits without waiting once
                    // _stillProcessing is false.
                    while (owner._logItemQueue.isEmpty() && owner._stillProcessing) {
                        try {
                            owner._sync.wait();
                        }
                        catch (InterruptedException ie) {
                            owner._stillProcessing = false;
                        }
                    }
                    // The snapshot lets writers keep enqueuing while this batch is written outside
                    // the lock.
                    tmplogItemQueue = (LinkedList)owner._logItemQueue.clone();
                    owner._logItemQueue.clear();
                }

                while (!tmplogItemQueue.isEmpty()) {
                    // Items are added at the front and taken from the back, so they are written in
                    // the order write received them.
                    item = (LogItem)tmplogItemQueue.getLast();
                    tmplogItemQueue.removeLast();
                    try {
                        // write out the log item
                        owner._next.write(item);
                    }
                    catch (NullPointerException npe) {
                        System.err.println(
                            "LogItemHandler reference is null in LogItemAsync when logging data.");
                    }
                    catch (Exception e) {
                        System.err.println("Exception: " + e.getMessage());
                    }
                    // The item goes back to the pool even when writing failed.
                    LogItemPool.addLogItemToList(item);
                }
            }
            // The drain happens under the lock, so items enqueued before cleanup set the flag are
            // still written before the next handler is cleaned up.
            synchronized (owner._sync) {
                while (!owner._logItemQueue.isEmpty()) {
                    item = (LogItem)owner._logItemQueue.getLast();
                    owner._logItemQueue.removeLast();
                    try {
                        owner._next.write(item);
                    }
                    catch (NullPointerException npe) {
                        System.err.println(
                            "LogItemHandler reference is null in LogItemAsync.");
                    }
                    catch (Exception e) {
                        System.err.println("Exception: " + e.getMessage());
                    }
                    LogItemPool.addLogItemToList(item);
                }

                try {
                    owner._next.cleanup();
                }
                catch (Exception e) {
                    System.err.println(e.getMessage());
                }
            }
        }
    }

    public LogItemAsync(){
        _logItemQueueThread = new LogItemQueueThread(this);
        _stillProcessing = true;
        _logItemQueueThread.setName("LogItemHandlerThread");
        _logItemQueueThread.start();
    }

    public LogItemAsync(boolean flag){
        _logItemQueueThread = new LogItemQueueThread(this);
        _stillProcessing = true;
        _logItemQueueThread.setName("LogItemHandlerThread");
        _logItemQueueThread.start();
    }

    /**
     * The first handler added becomes _next, and later ones are passed down the chain. The
     * NullPointerException path is what detects the empty slot.
     */
    public void add(LogItemHandler logObj) {
        try {
            _next.add(logObj);
        }
        catch (NullPointerException npe1) {
            _next = logObj;
        }
    }

    public void write(LogItem logObj) {
        // Put the log item in the asychronous queue
        synchronized (_sync) {
            // notifyAll wakes the consumer if it is blocked in wait.
            _logItemQueue.addFirst(logObj);
            _sync.notifyAll();
        }
    }

    /**
     * Blocks until the consumer thread has drained the queue and finished.
     */
    public void cleanup() {
            // Notify the consumer thread to stop
        synchronized (_sync) {
            _stillProcessing = false;
            _sync.notifyAll();
        }

        try {
            _logItemQueueThread.join();
        }
        catch (InterruptedException ie) {
            System.err.println("InterruptedException in LogItemAsync's cleanup().");
        }
    }
}
