/*
 * Holds the fields of one log entry, which handlers such as LogFile read through the getters.
 * Instances are returned to LogItemPool after writing, so they are reused. setCategory and
 * setThreadName append to their buffers, so a reused item needs resetCategory and resetThreadName
 * first, or the old text stays in front. The label always holds text, and it defaults to a padded
 * prefix that lines up with the other field names in LogFile's output.
 */
package logging;

import java.util.Calendar;

public class LogItem {
    // Initial capacity of the string buffers
    public static final int _DEFAULT_BUFFER_SIZE = 256;

    // Fields
    private Object _message = null;
    private Object _serializableObject = null;
    private Severity _severity = null;
    /**
     * Grows with each setCategory call until resetCategory empties it.
     */
    private StringBuffer _category = null;
    public StringBuffer _label = null;
    public StringBuffer _threadName = null;
    private Calendar _date = null;
    private String _discoveryId = null;

    // Message Methods
    public Object getMessage() {
        return _message;
    }

    public void setMessage(Object message) {
        _message = message;
    }

    public void resetMessage() {
        _message = null;
    }

    // Object Methods
    public Object getSerializableObject() {
        return _serializableObject;
    }

    public void setSerializableObject(Object object) {
        _serializableObject = object;
    }

    public void resetSerializableObject() {
        _serializableObject = null;
    }

    // Label Methods
    public String getLabel() {
        return _label.toString();
    }

    public void setLabel(String label) {
        // A null label restores the default prefix instead of leaving the buffer empty.
        if (label == null) {
            _label.setLength(0);
            _label.append("Message:      ");
        }
        else {
            _label.setLength(0);
            _label.append(label);
        }
    }

    public void resetLabel() {
        _label.setLength(0);
        _label.append("Message:      ");
    }

    // Category Methods
    public String getCategory() {
        return _category.toString();
    }

    public void setCategory(String category) {
        // Appends rather than replaces: setting "db" on an item that holds "net" gives "netdb".
        _category.append(category);
    }

    public void resetCategory() {
        _category.setLength(0);
    }

    // Severity Methods
    public Severity getSeverity() {
        return _severity;
    }

    public void setSeverity(Severity severity) {
        _severity = severity;
    }

    // Thread Name Methods
    public String getThreadName() {
        return _threadName.toString();
    }

    public void setThreadName(String threadName) {
        // Appends like setCategory, so resetThreadName must come first when the item is reused.
        _threadName.append(threadName);
    }

    public void resetThreadName() {
        _threadName.setLength(0);
    }

    // Date Methods
    public String getDate() {
        // Formats the stored Calendar through Date.toString; this throws a NullPointerException if
        // setDate was never called.
        return _date.getTime().toString();
    }

    public void setDate(Calendar date) {
        _date = date;
    }

    // Discovery Id Methods
    public String getDiscoveryId() {
        return _discoveryId;
    }

    public void setDiscoveryId(String discoveryId) {
        _discoveryId = discoveryId;
    }

    // Utility Methods
    public String toString() {
        // Calls toString on the message, so this throws a NullPointerException when no message is
        // set.
        return "Message " + getMessage().toString() + ", Category " + getCategory()
               + ", ThreadName " + getThreadName() + ", " + getSeverity() + ", Date "
               + getDate();
    }

    // Constructor
    public LogItem() {
        // Create the StringBuffers with an initial size of _DEFAULT_BUFFER_SIZE

        // Category
        _category = new StringBuffer(_DEFAULT_BUFFER_SIZE);

        // ThreadName
        _threadName = new StringBuffer(_DEFAULT_BUFFER_SIZE);

        // Label
        _label = new StringBuffer(_DEFAULT_BUFFER_SIZE);
        _label.setLength(0);
        _label.append("Message:      ");
    }
}
