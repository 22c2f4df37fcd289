package net.evberex;

import util.handler.Handler;

/** A listener on a network port that passes what it receives to its handlers. */
public interface NetworkListener {
    /**
     * Added handlers are the ones received data is passed to. removeHandler withdraws one.
     */
    void addHandler(Handler handler);

    void removeHandler(Handler handler);
}
