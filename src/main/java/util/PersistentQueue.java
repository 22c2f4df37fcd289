/*
 * Keeps one queue per name in a shared static table. Each queue is a DiskQueue in its own
 * subdirectory of the configured queue directory, and it can be fronted by a MemoryQueue that
 * passes items on to it. Settings are read through Parameter: first the key with ".<queue name>"
 * appended, and otherwise the general key's value, which is read once when the class loads.
 * Instance methods hand each call to the chosen queue and count puts and removes. Static methods
 * clear or shut down queues, either by name or all at once.
 */
package util;

import core.Element;
import core.NoSuchElementException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import logging.Severity;
import logging.log;

/**
 * A class to persistently queue an object
 * <p>
 * One instance exists per queue name and is retrieved by name
 * <p>
 * Queue configuration parameters can be specified in
 * 1) parameter.properties and/or
 * 2) mvserver.properties (wins over #1)
 *
 * And used by general key name, or with ".<queue name>"
 * appended to apply to a single queue
 */
public class PersistentQueue implements Queue {
    /////////////////////////////////
    // Parameters
    /////////////////////////////////

    /**
     * Defaults -- set in MarkNet Server Parameters
     */
    private final static int _defMemQueueSize = Parameter.get("persistentQueue.memQueueSize", 0);
    private final static int _defDiskQueueSize = Parameter.get("persistentQueue.diskQueueSize", 100000000);
    /**
     * These two are kept as strings because the constructor passes them to the string form of
     * Parameter.get and parses the result with Boolean.valueOf. Any value other than "true" (in
     * any case) means false.
     */
    private final static String _defUseXml = Parameter.get("persistentQueue.useXml", "true");
    private final static String _defUseCompression = Parameter.get("persistentQueue.compress", "false");
    private final static int _defBuffSize = Parameter.get("persistentQueue.streamBuffSize", 6144);

    /**
     * Main cache directory -- set in MarkNet Server Parameters
     */
    private final static String _persistentQueueDirName =
            Parameter.get("directories.persistentQueue", ".");

    /**
     * This is used to identify messages that originate from this class when being
     * logged and the like
     */
    private final static String LoggingId = "objectModel.services.queue";

    /**
     * Set of all persistent queues and the key is the queue name
     */
    private final static Hashtable _persistentQueues = new Hashtable();

    /**
     * Synchronized so that two callers asking for the same name at once get the same lazily built
     * instance, not two queues over one directory.
     */
    public static synchronized PersistentQueue getInstance(String queueName) {
        PersistentQueue pq = (PersistentQueue)_persistentQueues.get(queueName);

        if (null == pq) {
            pq = new PersistentQueue(queueName);
            _persistentQueues.put(queueName, pq);
        }

        return pq;
    }

    public static void saveProperties() {
    }
    ////////////////////////////////////////////
    // Object data
    ////////////////////////////////////////////

    private final int _memQueueSize;
    private final int _diskQueueSize;
    private final boolean _useXml;
    private final boolean _useCompression;
    private final int _buffSize;
    private Queue _queue;
    private String _queueName;
    private String _cacheDirName;
    private volatile int _putCounter = 0;
    private volatile int _removeCounter = 0;
    public int count() {
        return _queue.count();
    }
    public void put(Element e) {
        ++_putCounter;

        _queue.put(e);
    }
    public Cursor remove() throws InterruptedException {
        ++_removeCounter;

        return _queue.remove();
    }
    public Cursor nonblockingRemove() throws NoSuchElementException {
        return _queue.nonblockingRemove();
    }

    public void clear() {
        _queue.clear();
    }

    public void shutdown() {
        _queue.shutdown();
    }

    /**
     * Read-and-reset: returns the puts since the previous call. For example, 5 puts and then a
     * call returns 5; a second call with no puts in between returns 0.
     */
    public int getPutCounter() {
        int size = _putCounter;
        _putCounter = 0;

        return size;
    }

    public int getRemoveCounter() {
        int size = _removeCounter;
        _removeCounter = 0;

        return size;
    }

    /**
     * Adds up the byte lengths of the entries directly inside the queue's directory, without
     * descending into subdirectories. Returns 0 when the directory does not exist yet.
     */
    public synchronized long size() {
        long size = 0;

        File cacheDir = new File(_cacheDirName);

        if (cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            for (int i = 0; i < files.length; ++i) {
                size += files[i].length();
            }
        }

        return size;
    }

    /**
     * Only empties the queue; the instance stays registered, so getInstance returns it again. An
     * unknown name is ignored.
     */
    public static void delete(String queueName) {
        PersistentQueue pq = (PersistentQueue)_persistentQueues.get(queueName);

        if (null != pq) {
            pq.clear();
        }
    }

    public static void delete() {
        Collection queues = _persistentQueues.values();

        for (Iterator it = queues.iterator(); it.hasNext(); ) {
            PersistentQueue pq = (PersistentQueue)it.next();
            pq.clear();
        }
    }

    /**
     * After each queue is shut down the table is emptied, so a later getInstance builds a fresh
     * queue instead of returning a shut-down one.
     */
    public static synchronized void shutdownAll() {
        Collection queues = _persistentQueues.values();

        for (Iterator it = queues.iterator(); it.hasNext(); ) {
            PersistentQueue pq = (PersistentQueue)it.next();
            pq.shutdown();
        }

        _persistentQueues.clear();
    }

    public static void main(String[] args) {
        String fileName;
        fileName = null;
        boolean useCompression = Boolean.valueOf(_defUseCompression).booleanValue();
        boolean useXml = Boolean.valueOf(_defUseXml).booleanValue();

        try {
            fileName = args[0];
        } catch (Exception e) {
            System.out.println("\nutil.PersistentQueue <queue file> [compress [xml]]");
            System.out.println("   compress = true|false");
            System.out.println("   xml      = true|false");
            System.exit(1);
        }

        // Both flags are read inside one try block. If only the compress flag is given, it is
        // applied, then args[2] throws and the xml flag keeps its configured default.
        try {
            useCompression = Boolean.valueOf(args[1]).booleanValue();
            useXml = Boolean.valueOf(args[2]).booleanValue();
        } catch (Exception e) {
            // defaults for now
        }

        DiskQueue.dumpFile(fileName, useCompression, useXml);

    }

    ////////////////////////////////////////////
    // Hierarchical queue
    ////////////////////////////////////////////
    /**
     * A private constructor; instances are obtained through getInstance()
     */
    private PersistentQueue(String queueName) {
        this._queueName = queueName;
        // For example, directory "." and queue "jobs" give "./jobs/" on Unix; the DiskQueue files
        // live there.
        _cacheDirName = _persistentQueueDirName + File.separatorChar + this._queueName + File.separatorChar;

        // A per-queue key such as "persistentQueue.memQueueSize.jobs" overrides the general value.
        // If it is missing or is not a number, the class-level default is used.
        _memQueueSize = Parameter.get("persistentQueue.memQueueSize." + _queueName, _defMemQueueSize);
        _diskQueueSize = Parameter.get("persistentQueue.diskQueueSize." + _queueName, _defDiskQueueSize);
        _useXml = Boolean.valueOf(Parameter.get("persistentQueue.useXml." + _queueName,  _defUseXml)).booleanValue();
        _useCompression = Boolean.valueOf(Parameter.get("persistentQueue.compress." + _queueName,  _defUseCompression)).booleanValue();
        _buffSize = Parameter.get("persistentQueue.streamBuffSize." + _queueName, _defBuffSize);

        try {
            _queue = new DiskQueue(_cacheDirName, _diskQueueSize, _buffSize, _useCompression, _useXml);

            /////////////////////////////
            // Build memory queue on top?
            /////////////////////////////
            if (_memQueueSize > 0) {
                MemoryQueue memQueue = new MemoryQueue(_memQueueSize);
                memQueue.setNextQueue(_queue);
                _queue = memQueue;
            }
        } catch (IOException e) {
            // If the disk queue cannot be created, the queue is memory-only with size 1000, and
            // the configured memory size is not used.
            log.write(LoggingId, Severity.ERROR, "Error creating DiskQueue, using MemoryQueue: " + this._queueName, e);
            _queue = new MemoryQueue(1000);
        }
    }
}
