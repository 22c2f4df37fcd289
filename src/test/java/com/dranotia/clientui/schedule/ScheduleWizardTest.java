/*
 * Runs the schedule wizard against a real CoreServiceImpl bound in an RMI registry on a free local
 * port, with a DataModelImpl over a Conduit as the client. The wizard is opened on the Swing
 * thread and StatusPing is picked. finish then sets the Time step, synchronizes and returns the id
 * the server lists, and schedule reads that entry's stored schedule back through ListSchedule.
 * Reopening with the "Event" parameter set to that id edits the same entry, which must keep its
 * id. The finally block unschedules the entry and shuts the conduit down.
 */
package com.dranotia.clientui.schedule;

import static org.junit.Assert.*;

import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.conduit.Conduit;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.ObjectStore;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

import purple.CoreServiceImpl;

/**
 * The Schedule task's wizard over the server: a service is picked, its Time step shows, and Finish
 * schedules the service at the chosen time; the entry opened again is rescheduled.
 */
public class ScheduleWizardTest
{
    static Element schedule(String id)
    {
        // Scans the ListSchedule reply linearly and compares ids as strings; if no entry matches
        // it returns null, and the callers' getChild would then throw.
        for (ElementIterator i = ObjectStore.callMethod("serviceManager", "ListSchedule", new ListElem()).iterator(); i.hasNext(); )
        {
            Element entry = i.next();
            if (entry.getChild("scheduleId").stringValue().equals(id))
                return entry.getChild("schedule");
        }
        return null;
    }

    /**
     * Returns the largest scheduleId the server lists after Finish, which is taken to be the entry
     * just written.
     */
    static String finish(ScheduleWizard wizard, TimeSelectionPanel time, String frequency) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            wizard._timeButton.setSelected(true);
            (frequency.equals("Daily") ? time._daily : time._weekly).setSelected(true);
            // Index 6 is ticked for both frequencies; the weekly case later expects day value 7
            // for it.
            time._weeklyCheck._days[6].setSelected(true);
            time._timeField.setTime("11:45 PM");
        });
        // The step panel's first child must be this time panel, so the wizard is on its Time step
        // before it synchronizes.
        assertSame(time, wizard._stepPanel.getComponent(0));
        // The listener can report on another thread, so a latch waits for success; a failure never
        // counts down, and the await then returns false after 20 seconds.
        CountDownLatch done = new CountDownLatch(1);
        wizard.synchronize(new SynchronizationListener() {
            public void synchronizationSucceeded(VisualProxy proxy) { done.countDown(); }
            public void synchronizationFailed(VisualProxy proxy) { }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // When an entry is edited rather than added, no new id appears, so the same id comes back.
        int id = 0;
        for (ElementIterator i = ObjectStore.callMethod("serviceManager", "ListSchedule", new ListElem()).iterator(); i.hasNext(); )
            id = Math.max(id, i.next().getChild("scheduleId").intValue());
        return String.valueOf(id);
    }

    /** Built on the Swing thread, as its pages update their fields there while it measures itself. */
    static ScheduleWizard open(OutputConduit conduit, HashMap params) throws Exception
    {
        Object[] wizard = new Object[1];
        // The one-element array carries the proxy out of the lambda, which can't assign a local
        // variable.
        SwingUtilities.invokeAndWait(() -> wizard[0] = conduit.requestVisualProxy("clientui.schedule.ScheduleWizard", params));
        return (ScheduleWizard)wizard[0];
    }

    @Test
    public void pickedServiceIsScheduledAtTheChosenTimeAndRescheduled() throws Exception
    {
        int port;
        // Binding port 0 picks a free port, which is released again before the registry claims it.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        // The registry port is published before the Conduit below is created.
        System.setProperty("rmi.registry.port", String.valueOf(port));
        LocateRegistry.createRegistry(port).rebind("CoreService", CoreServiceImpl.getInstance());
        OutputConduit conduit = new DataModelImpl(new Conduit("127.0.0.1", false, false));
        String id = null;
        try
        {
            ScheduleWizard wizard = open(conduit, new HashMap());
            EventSelectionPanel events = (EventSelectionPanel)wizard._eventSelectionPanel;
            SwingUtilities.invokeAndWait(() -> events._events.setSelectedIndex(events._keys.indexOf("StatusPing")));
            id = finish(wizard, (TimeSelectionPanel)wizard._timeSelectionPanel, "Daily");
            // Choosing Daily without an interval stores Daily.1.
            assertEquals("Daily.1 11:45 PM", schedule(id).getChild("frequency").stringValue() + " " + schedule(id).getChild("time").stringValue());

            HashMap edit = new HashMap();
            edit.put("Event", id);
            ScheduleWizard again = open(conduit, edit);
            // An empty task on the Swing thread runs only after work the opening queued there, so
            // the loaded entry is in the panels before finish changes them.
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(id, finish(again, (TimeSelectionPanel)again._timeSelectionPanel, "Weekly"));
            assertEquals("Weekly.1 7", schedule(id).getChild("frequency").stringValue() + " " + schedule(id).getChild("days").getChild(0).intValue());
        }
        finally
        {
            // The id stays null if the test fails before the first Finish returns, and then there
            // is nothing to unschedule.
            if (id != null)
                ObjectStore.callMethod("serviceManager", "UnscheduleService", new ListElem().add("StatusPing").add(Integer.parseInt(id)));
            conduit.shutDown();
        }
    }
}
