/*
 * Takes a device id and a list of generic files from the parameters and hands them to the file
 * download service through the current task's blocking invoke, returning the service's result.
 */
package ixraVik;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.OperationElem;
import core.Task;

/**
 * Runs a file download update for a device on the current task.
 *
 */

public
class
PerformFileDownloadUpdate
    extends OperationElem
{
    public
    Element
    eval(
        final Element   rule,
        final ListElem  params )
    {
        final String    deviceId = params.getChild( 0 ).stringValue();
        final ListElem  genericFiles =
            (ListElem)params.getChild( 1 );
        Task            currentTask = Task.getCurrentTask();

        return ( (Element)currentTask.invokeBlockingResult( new Task.Runnable() {
            public
            Object
            run()
            {
                try {
                    return ( FileDownloadService.getInstance().fileDownloadUpdate(deviceId,genericFiles) );
                }
                catch ( Exception e ) {
                    // Any exception from the service becomes a false result instead of
                    // propagating.
                    return ( BooleanElem.FALSE );
                }
            }
        } ) );
    }
}
