package com.dranotia.clientui.schedule.update;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.schedule.ScheduledService;

import core.Element;
import core.ElementIterator;
import core.ListElem;

/**
 * Brings the scheduled events of one schedule wizard (Core "ScheduleWizard.&lt;name&gt;") up to
 * date after what they refer to has changed on the server: each event's page is opened on the
 * event's parameters and the event is rescheduled with the run data the page gives now.
 */
public class ScheduleUpdater
{
    OutputConduit _conduit;
    VisualProxy   _owner;

    /**
     * A failure is told to the owner as an error event (5); the events not yet updated stay as
     * they are.
     */
    public void updateSchedule(String wizardName)
    {
        String service = VisualProxy._core.getValue("ScheduleWizard." + wizardName + ".service");
        String proxyName = VisualProxy._core.getValue("ScheduleWizard." + wizardName + ".proxy");
        try
        {
            for (ElementIterator i = _conduit.callMethod("serviceManager", "ListSchedule").iterator(); i.hasNext(); )
            {
                Element event = i.next();
                // Only events of this wizard's service are rescheduled; all others in the server's
                // list are left alone.
                if (!event.getChild("service").stringValue().equals(service))
                    continue;
                // A page is opened on each event's own parameters so its run data reflects them;
                // the named proxy must implement ScheduledService for the cast below.
                VisualProxy page = _conduit.requestVisualProxy(proxyName, event.getChild("parameters"));
                // Service, id and schedule are sent back unchanged; only the run data is renewed.
                _conduit.callMethod("serviceManager", "RescheduleService",
                                    new ListElem().add(service).add(event.getChild("scheduleId"))
                                                  .add(event.getChild("schedule"))
                                                  .add(((ScheduledService)page).getRunData()));
                // Each page is shut down before the next event is handled.
                page.shutDown();
            }
        }
        catch (OutputConduitException e)
        {
            _owner.eventOccurred(_owner, VisualProxy._labels.getString("ErrorApplyingScheduleChanges"), MVEventListener.EVENT_ERRORMESSAGE);
        }
    }

    public ScheduleUpdater(OutputConduit conduit, VisualProxy owner)
    {
        _conduit = conduit;
        _owner = owner;
    }
}
