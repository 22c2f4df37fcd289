/*
 * Lets a caller block until a matching discovery event arrives. A 'wait' call waits on the latch,
 * and any other call is treated as an event notification whose third argument holds the event name
 * and the task id. When both match the constructor's values, the latch opens and the waiters are
 * released.
 */
package services.discovery;

import core.Element;
import core.LatchElem;
import core.ListElem;
import core.NullElem;
import core.OperationElem;

public final class SlpDiscoveryObserver extends OperationElem {
    private final String _taskId;
    private final String _event;
    private final LatchElem _latch = new LatchElem();

    public Element eval(Element session, ListElem args) {
        try {
            // Any first argument other than 'wait' reaches the notification branch through the
            // catch block, as does any exception raised while waiting.
            if (!args.getChild(0).stringValue().equals("wait"))
                throw new Exception();

            _latch.eval(null, new ListElem().add("wait"));
        } catch (Exception e) {
            try {
                Element data = args.getChild(2);
                String event = data.getChild(0).stringValue();
                String taskId = data.getChild(1).stringValue();
                if (event.equals(_event) && taskId.equals(_taskId)) {
                    _latch.eval(null, new ListElem().add("open"));
                }
            } catch (Exception e1) {
                //fall through
            }
        }
        return NullElem.getInstance();
    }

    public SlpDiscoveryObserver(String taskId, String event) {
        _taskId = taskId;
        _event = event;
        // The latch starts reset, so waiters block until a matching event arrives.
        _latch.eval(null, new ListElem().add("reset"));
    }
}
