/*
 * Serves settings from an in-process Cache instead of a server, keeping them across sessions in a
 * gzip-compressed, Java-serialized file in the user's home directory. The single instance comes
 * from getInstance; its constructor loads the root map and shutDown saves it. Data and listener
 * calls are queued as Runnables onto one InternalThread that runs the matching Cache operation,
 * listener changes through makeCall and data reads and writes through pushCall. The rule, method
 * and observer calls have empty bodies, so the listeners passed to them are never invoked.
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

public class LocalConduit implements ServerConduit
{
    /**
     * Cleared by shutDown, so a later getInstance builds a new conduit that reloads the saved
     * file.
     */
    static LocalConduit _instance = null;
    InternalThread      _mainThread = new InternalThread("LocalConduit");
    Cache               _cache;

    public void addListener(final Vector parameters, final DataListener listener)
    {
        // The Cache call runs on _mainThread rather than on the caller's thread.
        _mainThread.makeCall( new Runnable()
        {
            public void run()
            {
                _cache.addListener(parameters, listener);
            }
        });
    }

    public void addObserver(Vector parameters, String ruleName,
            EventListener listener, AddObserverListener aListener) {}

    public void callMethod(String instanceID, final String methodName, 
                           final ListElem parms, MethodListener listener) {}

    public void callRule(String ruleName, ListElem parms,
            RuleListener listener) {}

    public String getConduitName()
    {
        return "LocalSettings";
    }

    public void getData(final Vector parameters, final DataListener listener)
    {
        _mainThread.pushCall( new Runnable()
        {
            public void run()
            {
                _cache.getData(parameters, listener);
            }
        });
    }

    public void removeData(final Vector aElements, final RemoveDataListener aListener)
    {
        _mainThread.pushCall( new Runnable()
        {
            public void run()
            {
                _cache.removeData(aElements, aListener);
            }
        });
    }

    public void removeListener(final Vector parameters, final DataListener listener)
    {
        _mainThread.makeCall( new Runnable()
        {
            public void run()
            {
                _cache.removeListener(parameters, listener);
            }
        });
    }

    public void removeObserver(Vector parameters, String ruleName,
            EventListener listener, RemoveObserverListener aListener) {}

    public void setData(final Hashtable data, final SetDataListener listener)
    {
        _mainThread.pushCall( new Runnable()
        {
            public void run()
            {
                _cache.setData(data, listener);
            }
        });
    }

    public void shutDown()
    {
        _instance = null;
        // Pending calls are drained before the thread and cache stop, so queued setData changes
        // are in the root before it is saved.
        _mainThread.waitForPendingCalls();
        _mainThread.shutDown();
        _cache.shutDown();

        // Save the root out.
        try
        {
            // Writes to the same path the constructor reads; any exception while saving is caught
            // and ignored.
            ObjectOutputStream out =
                        new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(new File((new StringBuffer()).append(System.getProperty("user.home")).append(File.separator).append("MarkVision.settings").toString()))));             
            out.writeObject(_cache.getRoot());
            out.close();
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized LocalConduit getInstance()
    {
        if (_instance == null)
            _instance = new LocalConduit();

        return _instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private LocalConduit()
    {
        // Load the root.
        try
        {
            ObjectInputStream in =
            		new ObjectInputStream(new GZIPInputStream(new FileInputStream(new File((new StringBuffer()).append(System.getProperty("user.home")).append(File.separator).append("MarkVision.settings").toString()))));
            _cache = new Cache((MapElem)in.readObject());           
            in.close();
        }
        catch (Throwable t)
        {
            // A missing, unreadable or non-MapElem file falls back to an empty root instead of
            // failing construction.
            _cache = new Cache(new MapElem());
        }
    }
}
