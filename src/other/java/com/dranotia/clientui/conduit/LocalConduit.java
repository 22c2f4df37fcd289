/*
 * Serves local client settings through the ServerConduit interface, backed by a Cache whose root
 * map is loaded from a gzip-compressed serialized file in the user's home directory and saved
 * there again on shutdown. Data calls are handed to one InternalThread named "LocalConduit":
 * listener changes go through makeCall, and reads, writes and removals go through pushCall. The
 * observer, method and rule calls have empty bodies and never call their listeners back.
 * getInstance hands out one shared instance, and shutDown clears it so a later getInstance builds
 * a new one and reloads the file.
 */
package com.dranotia.clientui.conduit;

import com.dranotia.clientui.AddObserverListener;
import com.dranotia.clientui.Cache;
import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.RemoveDataListener;
import com.dranotia.clientui.RemoveObserverListener;
import com.dranotia.clientui.RuleListener;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.clientui.SetDataListener;
import com.dranotia.util.InternalThread;

import core.ListElem;
import core.MapElem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class LocalConduit implements ServerConduit {
    InternalThread _mainThread = new InternalThread("LocalConduit");
    Cache _cache;
    /**
     * Shared instance; null until getInstance first runs and again after shutDown.
     */
    static LocalConduit _instance = null;

    @Override
    public void addListener(Vector vector, DataListener dataListener) {
        _mainThread.makeCall(() -> {
            _cache.addListener(vector, dataListener);
        });
    }

    @Override
    public void addObserver(Vector vector, String string, EventListener eventListener, AddObserverListener addObserverListener) {
    }

    @Override
    public void callMethod(String string, String string2, ListElem listElem, MethodListener methodListener) {
    }

    @Override
    public void callRule(String string, ListElem listElem, RuleListener ruleListener) {
    }

    @Override
    public String getConduitName() {
        // The conduit name and host are both "LocalSettings", the same prefix used by keys such as
        // "LocalSettings.Browser".
        return "LocalSettings";
    }

    @Override
    public String getConduitHost() {
        return getConduitName();
    }

    @Override
    public void getData(Vector vector, DataListener dataListener) {
        _mainThread.pushCall(() -> {
            _cache.getData(vector, dataListener);
        });
    }

    @Override
    public void removeData(Vector vector, RemoveDataListener removeDataListener) {
        _mainThread.pushCall(() -> {
            _cache.removeData(vector, removeDataListener);
        });
    }

    @Override
    public void removeListener(Vector vector, DataListener dataListener) {
        _mainThread.makeCall(() -> {
            _cache.removeListener(vector, dataListener);
        });
    }

    @Override
    public void removeObserver(Vector vector, String string, EventListener eventListener, RemoveObserverListener removeObserverListener) {
    }

    @Override
    public void setData(Hashtable hashtable, SetDataListener setDataListener) {
        _mainThread.pushCall(() -> {
            _cache.setData(hashtable, setDataListener);
        });
    }

    @Override
    public void shutDown() {
        // The shared instance is cleared first, and pending calls are drained before the thread
        // and cache stop, so queued setData calls reach the cache before its root is saved. Any
        // error while writing the file is caught and ignored, so a failed save is never reported.
        _instance = null;
        _mainThread.waitForPendingCalls();
        _mainThread.shutDown();
        _cache.shutDown();
        try {
            ObjectOutputStream stream = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(new File(System.getProperty("user.home") + File.separator + "MarkVision.settings"))));
            stream.writeObject(_cache.getRoot());
            stream.close();
        } catch (Throwable error) {
        }
    }

    /**
     * synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized LocalConduit getInstance() {
        if (_instance == null) {
            _instance = new LocalConduit();
        }
        return _instance;
    }

    private LocalConduit() {
        // Any failure, whether a missing file, unreadable data or a root that is not a MapElem,
        // falls back to an empty MapElem, so the first run starts with no settings.
        try {
            ObjectInputStream stream = new ObjectInputStream(new GZIPInputStream(new FileInputStream(new File(System.getProperty("user.home") + File.separator + "MarkVision.settings"))));
            _cache = new Cache((MapElem)stream.readObject());
            stream.close();
        } catch (Throwable error) {
            _cache = new Cache(new MapElem());
        }
    }
}
