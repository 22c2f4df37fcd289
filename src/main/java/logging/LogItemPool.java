package logging;

import java.util.LinkedList;

/**
 * Pool of reusable LogItems: getLogItem hands out a cleared item, addLogItemToList takes it
 * back once it has been written.
 */
public class LogItemPool {
    private static final LinkedList _freeItems = new LinkedList();

    public static LogItem getLogItem() {
        synchronized (_freeItems) {
            if (_freeItems.isEmpty()) {
                // The pool has no size limit; it only shrinks through getLogItem or
                // freeLogItemList.
                return new LogItem();
            }
            return (LogItem)_freeItems.removeFirst();
        }
    }

    /**
     * Every field is cleared before the item is pooled, so a reused item carries nothing from its
     * last use. The caller must not touch the item after handing it back.
     */
    public static void addLogItemToList(LogItem item) {
        item.resetMessage();
        item.resetSerializableObject();
        item.resetLabel();
        item.resetCategory();
        item.resetThreadName();
        item.setSeverity(null);
        item.setDate(null);
        item.setDiscoveryId(null);
        synchronized (_freeItems) {
            // addFirst paired with removeFirst hands out the most recently returned item first.
            _freeItems.addFirst(item);
        }
    }

    public static void freeLogItemList() {
        synchronized (_freeItems) {
            _freeItems.clear();
        }
    }
}
