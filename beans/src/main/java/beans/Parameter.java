/*
 * Holds one server setting edited on a page as ten String fields, and copies it on demand. Every
 * field starts as an empty string, so a getter returns null only after a setter has stored one.
 * clone gives a separate object whose fields refer to the same strings.
 */
package beans;

/**
 * One server setting as edited on a page: a parameter (with its description and limits from the
 * server) or a logging/trace category (key, value, desc).
 */
public class Parameter implements Cloneable {
    private String key = "";
    private String value = "";
    private String desc = "";
    private String disable = "";
    private String min = "";
    private String max = "";
    private String defaultValue = "";
    private String type = "";
    private String needsRestart = "";
    private String readOnly = "";

    public String getKey() {return key;}
    public void setKey(String key) {this.key = key;}
    public String getValue() {return value;}
    public void setValue(String value) {this.value = value;}
    public String getDesc() {return desc;}
    public void setDesc(String desc) {this.desc = desc;}
    public String getDisable() {return disable;}
    public void setDisable(String disable) {this.disable = disable;}
    public String getMin() {return min;}
    public void setMin(String min) {this.min = min;}
    public String getMax() {return max;}
    public void setMax(String max) {this.max = max;}
    public String getDefaultValue() {return defaultValue;}
    public void setDefaultValue(String defaultValue) {this.defaultValue = defaultValue;}
    public String getType() {return type;}
    public void setType(String type) {this.type = type;}
    public String getNeedsRestart() {return needsRestart;}
    public void setNeedsRestart(String needsRestart) {this.needsRestart = needsRestart;}
    public String getReadOnly() {return readOnly;}
    public void setReadOnly(String readOnly) {this.readOnly = readOnly;}

    /**
     * Object.clone copies each field. Strings cannot change, so a setter on the copy leaves the
     * original as it was.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached while the class implements Cloneable. Turning the checked exception into
            // an error lets clone declare none.
            throw new InternalError(e.toString());
        }
    }
}
