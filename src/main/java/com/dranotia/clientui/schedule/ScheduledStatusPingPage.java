package com.dranotia.clientui.schedule;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;

import core.Element;
import core.MapElem;

/**
 * Page of the scheduled status ping (Core "ScheduleWizard.StatusPing"): it has no steps of its
 * own; the run data pings all devices (firstParam "StatusPing", as serviceManager.StatusPing).
 */
public class ScheduledStatusPingPage extends MVPanel implements ScheduledService
{
    public Element getRunData()
    {
        // A new map each call, so a caller may add to it freely.
        return new MapElem().add("firstParam", "StatusPing");
    }

    public ScheduledStatusPingPage(OutputConduit conduit)
    {
        super(conduit);
    }

    /**
     * parameters is not used: the run data never changes.
     */
    public ScheduledStatusPingPage(OutputConduit conduit, Object parameters)
    {
        super(conduit);
    }
}
