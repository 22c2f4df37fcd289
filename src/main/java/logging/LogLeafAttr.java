/*
 * Type-safe attribute keys that handlers such as LogFile match in setAttributes. Each constant
 * wraps a string key, and the private constructor limits the set to these four.
 */
package logging;

public class LogLeafAttr {

    // Type Safe: MAXFILESIZE, FILENAME
    public static final LogLeafAttr MAX_FILE_SIZE = new LogLeafAttr("MAXFILESIZE");
    public static final LogLeafAttr FILE_NAME = new LogLeafAttr("FILENAME");
    public static final LogLeafAttr CLEAN_LOG = new LogLeafAttr("CLEANLOG");

    // Truncation percentage, default = 50%
    public static final LogLeafAttr TRUNC_PER = new LogLeafAttr("TRUNCPER");

    private String _attribute = null;

    public String getAttribute() {
        return _attribute;
    }

    /**
     * This overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is String, as in LogFile.setAttributes.
     */
    protected boolean equals(String s) {
        return _attribute.equals(s);
    }

    public String toString() {
        return "LogLeaf Attribute " + _attribute;
    }

    private LogLeafAttr(String attribute) {
        _attribute = attribute;
    }
}
