/*
 * Base for network listeners that hold a callback and a port, with start and stop left to
 * subclasses. Subclasses report events through fireNotify, which hands the callback to this
 * listener's own RunnableScheduler instead of invoking it directly.
 */
package net.evberex;

import util.CallBack;
import util.RunnableScheduler;

public abstract class Listener {
    
    private final CallBack cb;
    private final int port;
    private final RunnableScheduler scheduler;

    public abstract void start();

    public abstract void stop();

    protected final void fireNotify(final Object event) {

        scheduler.schedule(new Runnable() {
            { bindListener(Listener.this); }
            public void run() {
                cb.callBack(event);
            }

            private final void bindListener(Listener listener) {}
        });
    }

    protected final int getPort() { return port; }

    public Listener(CallBack cb, int port) {
        this.cb = cb;
        this.port = port;
        scheduler = new RunnableScheduler();
    }

    /**
     * No-op listener whose start and stop do nothing; its (CallBack, int) constructor fits the
     * reflective lookup in NetworkListenerImpl.
     */
    public static final class ListenerStub extends Listener {

        public void start() {}

        public void stop() {}

        public ListenerStub(CallBack cb,int port) { super(cb,port); }
    }
}
