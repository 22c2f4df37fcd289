package com.dranotia.clientui.folder.tree;

import com.dranotia.clientui.AddObserverListener;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.RemoveObserverListener;
import com.dranotia.util.LabelResourceManager;

import core.IntegerElem;
import core.ListElem;
import core.NullElem;
import core.StringElem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * An adapter for use with device trees. This adapter adds support for the newFolder event,
 * displaying a new folder in the tree and removing it again on request.
 * Requests that are not about the new folder are forwarded to the next conduit in the conduit chain.
 */
public class TreeConduitAdapter extends OutputConduitAdapter {

/*===========================================================================
  Data
===========================================================================*/
    
    // map of listeners for the newFolder event, keyed by the observed folder
    HashMap _eventListeners = new HashMap(20);

    // FULL_PATH of the folder that parents the new folder
    String _newFolderParent;
    
    // FULL_PATH of the new folder
    String _newFolder = null;
    
    // display text of the new folder (e.g. "<New Folder>")
    static String NEWFOLDER_DISPLAY =
            "<" + LabelResourceManager.getLabelResource("Label").getString("NewFolder") + ">";

/*===========================================================================
  Methods
===========================================================================*/

    public TreeConduitAdapter(OutputConduit c) {
        // The wrapped conduit receives every request this adapter does not handle itself.
        super(c);
    }

/*---------------------------------------------------------------------------
  com.dranotia.clientui.OutputConduitAdapter methods
---------------------------------------------------------------------------*/

    /**
     * Adds the specified listener to the object with the specified key.
     */
    public void addObserver(String key, String event, EventListener el, 
                            AddObserverListener l) {
        // if observing the new folder in a tree, return right away and don't forward anything
        if (key.equals(_newFolder))
            return;
        
        // otherwise, forward normally
        super.addObserver(key, event, el, l);

        // remember the newFolder event listeners
        if (event.equals("newFolder")) {
            // Listeners are kept per observed key in insertion order, and the same listener added
            // twice is stored twice and notified twice.
            if (!_eventListeners.containsKey(key))
                _eventListeners.put(key, new LinkedList());
            ((LinkedList)_eventListeners.get(key)).add(el);
        }
    }

    /**
     * Calls the specified method for the specified object.
     */
    public void callMethod(String key, String method, ListElem parameters, MethodListener l) {
        
        // if we're adding a folder to the tree, create it and notify the listeners
        if (method.equals("TreeConduitAdapter.addNewFolder")) {
            // The returned string is the new folder key, "NewFolder" followed by the parent key;
            // the caller uses it to address the placeholder node in later calls.
            l.methodSucceeded(key, method, parameters, new StringElem(addNewFolder(key)));
        }

        // if we're removing a new folder node from the tree
        else if (method.equals("TreeConduitAdapter.removeNewFolder")) {
            // remove the new folder and notify the listeners
            removeNewFolder();
            
            // send completion response
            l.methodSucceeded(key, method, parameters, NullElem.getInstance());
        }

        // if we're getting device info for the new folder, return blank/null data
        else if (key.equals(_newFolder)) {
            // Only these three queries are answered for the placeholder; any other method on it
            // fails rather than reaching the next conduit, which has no such key.
            if (method.equals("getFolders")) {
                l.methodSucceeded(key, method, parameters, new ListElem());
            }
            else if (method.equals("getName")) {
                l.methodSucceeded(key, method, parameters, new StringElem(NEWFOLDER_DISPLAY));
            }
            else if (method.equals("getDeviceCount")) {
                l.methodSucceeded(key, method, parameters, new IntegerElem(0));
            }
            else {
                // A null cause is passed because no lower conduit was asked.
                l.methodFailed(new MethodException(key, method, parameters, null));
            }
        } else {
            // Requests for any key other than the placeholder pass through unchanged, including
            // ones issued while no new folder exists.
            super.callMethod(key, method, parameters, l);
        }
    }

    /**
     * Removes the specified listener from the object with the specified key.
     */
    public void removeObserver(String key, String event, EventListener el, 
                               RemoveObserverListener l) {
        // if removing an observer of the new folder, return right away and don't forward anything
        if (key.equals(_newFolder))
            return;
        
        // otherwise, forward normally
        super.removeObserver(key, event, el, l);

        // remove the newFolder event listener
        if (event.equals("newFolder")) {
            // This assumes a matching newFolder observer was added for this key earlier; with no
            // list stored for the key, get returns null and the removal throws.
            LinkedList list = ((LinkedList)_eventListeners.get(key));
            list.remove(el);
            // Dropping the empty list keeps containsKey false for parents with no listeners, which
            // the notify loops rely on to skip work.
            if (list.size() == 0)
                _eventListeners.remove(key);
        } 
    }

/*---------------------------------------------------------------------------
  New methods
---------------------------------------------------------------------------*/

    /**
     * Adds a new folder to the tree structure. This makes a new folder key
     * under the given parent and sends a newFolder event to the listeners
     * of the parent.
     */
    private String addNewFolder(String key)
    {
        // don't forward this method to the next conduit

        // remember the parent of this folder
        _newFolderParent = key;
        
        // make a new folder and remember it
        _newFolder = new StringBuffer("NewFolder").append(_newFolderParent).toString();

        // notify the listeners of the parent, if there are any
        if (_eventListeners.containsKey(_newFolderParent)) {
            
            // iterate over a copy, since listeners may change the list while handling the event
            Iterator it = ((LinkedList)((LinkedList)_eventListeners.get(_newFolderParent)).clone()).iterator();
            // Each listener of the parent gets the parent key and the placeholder key, so a tree
            // can insert a child node under that parent.
            while(it.hasNext()) {
                ((EventListener)it.next()).event(_newFolderParent, "newFolder", new StringElem(_newFolder));
            }
        }
        
        // return the result
        return _newFolder;
    }
    
    /**
     * Removes a new folder from the tree structure. This sends a folderRemoved
     * event to the listeners of the parent and clears the new folder.
     */
    private void removeNewFolder()
    {
        // don't forward this method to the next conduit
        
        // notify the listeners of the parent, if there are any
        if (_eventListeners.containsKey(_newFolderParent)) {
            
            // tell the listeners that the new folder was removed
            Iterator it = ((LinkedList)((LinkedList)_eventListeners.get(_newFolderParent)).clone()).iterator();
            // The placeholder key is sent before it is cleared, so listeners can still find and
            // remove the node; the parent key is kept for the next addNewFolder.
            while(it.hasNext()) {
                ((EventListener)it.next()).event(_newFolderParent, "folderRemoved", new StringElem(_newFolder));
            }
        }

        // clear out folder data
        _newFolder = null;
    }

}
