package com.dranotia.clientui.database;

import com.dranotia.clientui.OutputConduit;

import core.MapElem;

/**
 * Scheduled supply inventory (Core "ScheduleWizard.SupplyInventory"): the database the server's
 * SupplyInventory service writes to, and the printers it collects from (any printer).
 */
public class ScheduledSupplyInventoryPage extends ScheduledDatabasePage
{
    public ScheduledSupplyInventoryPage(OutputConduit conduit)
    {
        // Both constructors use the same service name and capability, so new and edited schedules
        // target the same service.
        super(conduit, "SupplyInventory", "true\n");
    }

    public ScheduledSupplyInventoryPage(OutputConduit conduit, MapElem existingData)
    {
        super(conduit, "SupplyInventory", "true\n", existingData);
    }
}
