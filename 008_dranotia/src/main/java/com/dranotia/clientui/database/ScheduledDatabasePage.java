package com.dranotia.clientui.database;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.schedule.ScheduledService;

import core.Element;
import core.MapElem;

/**
 * Database page of a scheduled service: synchronize stores the service's database (writerData),
 * and the run data of the schedule is the printer selection ({printerSelection = ...}).
 */
public class ScheduledDatabasePage extends DatabasePanelWithPS implements ScheduledService
{
    public Element getRunData()
    {
        return ((ScheduledService)_printerPanel).getRunData();
    }

    public ScheduledDatabasePage(OutputConduit conduit, String service, String capability)
    {
        super(conduit, service, capability);
    }

    /**
     * existingData is the run data of the scheduled event being edited.
     */
    public ScheduledDatabasePage(OutputConduit conduit, String service, String capability,
                                 MapElem existingData)
    {
        this(conduit, service, capability);
        ((PrinterSelectionPanel)_printerPanel)._initialData = existingData;
        _printerPanel.initialize();
    }
}
