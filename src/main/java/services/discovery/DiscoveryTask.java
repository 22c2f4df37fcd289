package services.discovery;

import core.Element;
import core.ListElem;
import core.ObjectStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import services.ServiceTask;

/**
 * The DiscoveryTask class represents a running instance of the Discovery
 * service, created each time the user invokes a discovery run.
 *
 * @see     Discovery
 */

public final class DiscoveryTask extends ServiceTask
{
    /** The discoveries to perform. . */
    private final List discoveriesToPerform;

    /** The discovery currently being performed. */
    private device.discovery.Discovery currentDiscovery;

    /** Indicates wether the task has been stopped */
    private boolean stopped = false;

    /**
     * The instance is required to perform a run of the service's primary task.
     *
     * @see ServiceTask#runServiceTask
     */
    public void runServiceTask ()
    {
        DiscoveryServiceUtil.log(DiscoveryStrings.MsgExecuting);
        try {
            // perform each kind of discovery, aborting the series if the task is stopped
            for (Iterator itr = discoveriesToPerform.iterator(); itr.hasNext() && !stopped;) {
                currentDiscovery = (device.discovery.Discovery)itr.next();
                currentDiscovery.start();
                // Cleared after each discovery so stopServiceTask does not stop one that has
                // already finished.
                currentDiscovery = null;
            }
        } finally {
            // notify the object store about our state
            ObjectStore.callMethod(_context, stopped ? "_taskStopped" : "_taskComplete", new ListElem().add(this.getId()));
        }
        DiscoveryServiceUtil.log(DiscoveryStrings.MsgStopped);
    } // end runServiceTask method


    /**
     * The instance is required to stop a run of the service's primary task.
     *
     * @see ServiceTask#stopServiceTask
     */
    public void stopServiceTask ()
    {
        DiscoveryServiceUtil.log(DiscoveryStrings.MsgStopPending);
        // mark the task as stopped.. this is checked while waiting to start the next
        // discovery and gives us a chance to halt the task before another round of noisey
        // network activity.
        stopped = true;

        // notify the current discovery so it can halt (if it needs to)
        if (currentDiscovery != null) {
            // currentDiscovery is read from another thread without synchronization, so it may
            // already be null or finished here.
            currentDiscovery.stop();
        }

    } // end stopServiceTask method

    /**
     * Class constructor.
     *
     * @see ServiceTask#ServiceTask(Element, String)
     */
    public DiscoveryTask (Element    context,
                          Element    id,
                          List discoveries)
           throws IOException
    {
        //
        // pass our context and taskid up to the parent (ServiceTask) class
        // this is some safe force-fitting... the superclass is assuming
        // Element tasks, but our id is a String.
        //
        super(context, id.stringValue());

        DiscoveryServiceUtil.log("New DiscoveryTask!\n" +
            "context: "+context.getName()+"\n"+
            "taskId : "+id.stringValue()+"\n"+
            "discoveries: "+discoveries+"\n");

        // save away copy of the discoveries to perform.
        discoveriesToPerform = Collections.unmodifiableList(new ArrayList(discoveries));
        DiscoveryServiceUtil.log(DiscoveryStrings.MsgStartPending);
    } // end DiscoveryTask constructor

} // end DiscoveryTask class
