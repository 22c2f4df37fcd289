package services.flash;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.Task;

import util.Parameter;

/**
 * Rule WaitForAdapterReset (device id), called after a flash file went to the device's network
 * adapter: waits services.flash.resetDelay seconds (the adapter resets), then status-pings the
 * device every services.flash.resetPollInterval seconds until it answers (TRUE) or
 * services.flash.resetTimeout seconds have passed (FALSE).
 */
public class WaitForAdapterReset extends OperationElem
{
    public Element eval(Element rule, ListElem args)
    {
        String device = args.getChild(0).stringValue();
        // The deadline is fixed before the initial delay, so the delay counts against the timeout.
        // With the defaults of 300 s timeout and 10 s delay, polling has about 290 s.
        long end = System.currentTimeMillis() + 1000L * Parameter.get("services.flash.resetTimeout", 300);
        try {
            sleep(1000L * Parameter.get("services.flash.resetDelay", 10));
            // A do-while, so the device is pinged at least once even when the delay alone uses up
            // the timeout.
            do {
                try {
                    // A ping that throws is handled like no answer, and polling continues.
                    if (ObjectStore.callMethod(device, "_statusPing", new ListElem()).booleanValue())
                        return BooleanElem.TRUE;
                } catch (ObjectStoreException e) {
                    // not back yet
                }
                sleep(1000L * Parameter.get("services.flash.resetPollInterval", 5));
            } while (System.currentTimeMillis() < end);
        } catch (InterruptedException e) {
        }
        // Reached both on timeout and on interruption.
        return BooleanElem.FALSE;
    }

    /** Waits; within a core task, other tasks run meanwhile. */
    private static void sleep(long millis) throws InterruptedException
    {
        if (Task.getCurrentTask() != null)
            Task.getCurrentTask().sleep(millis);
        else
            Thread.sleep(millis);
    }
}
