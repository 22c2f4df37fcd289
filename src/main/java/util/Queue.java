package util;

import core.Element;
import core.NoSuchElementException;

/**
 * A queue of Elements (MemoryQueue, DiskQueue, PersistentQueue). An element taken out stays
 * held by its Cursor until it is deleted or put back into the queue.
 */
public interface Queue {

    /**
     * An element removed from a queue.
     */
    interface Cursor {
        /**
         * Each Cursor from remove() or nonblockingRemove() should end with exactly one of
         * putBack() or delete().
         */
        Element get();

        /** returns the element to the queue */
        void putBack();

        /** drops the element for good */
        void delete();
    }

    int count();

    void put(Element element);

    /** waits until the queue holds an element */
    Cursor remove() throws InterruptedException;

    /** @throws NoSuchElementException if the queue is empty */
    Cursor nonblockingRemove() throws NoSuchElementException;

    void clear();

    void shutdown();
}
