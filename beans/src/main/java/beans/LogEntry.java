package beans;

import java.util.Calendar;

/** One entry of the server log as shown on a log page; data holds the entry's lines as HTML. */
public class LogEntry {
    private Calendar date;
    private String category;
    private String severity;
    private String message;
    private String data;

    /**
     * Returns the stored Calendar itself, so a caller's change alters the entry.
     */
    public Calendar getDate() {return date;}
    /**
     * Stores a copy, so later changes to the caller's Calendar leave the entry alone; a null date
     * throws NullPointerException.
     */
    public void setDate(Calendar date) {this.date = (Calendar)date.clone();}
    public String getCategory() {return category;}
    public void setCategory(String category) {this.category = category;}
    public String getSeverity() {return severity;}
    public void setSeverity(String severity) {this.severity = severity;}
    public String getMessage() {return message;}
    public void setMessage(String message) {this.message = message;}
    public String getData() {return data;}
    public void setData(String data) {this.data = data;}
}
