package beans;

import java.util.LinkedList;
import java.util.List;

import org.apache.struts.action.ActionForm;

/**
 * The filtered log, kept in the session under "LogForm": the file offsets of the entries that
 * match the filter, the page shown and the entries of that page. totalPages is -1 until the
 * first page is shown.
 */
public final class LogForm extends ActionForm {
    private String filename;
    /**
     * Holds Long file offsets; starts empty, so a download before any filtering writes nothing.
     */
    private LinkedList entryPoints = new LinkedList();
    private int currentPageNo;
    private int totalPages = -1;
    /**
     * Null until setLogEntries is called.
     */
    private List logEntries;

    public String getFilename() {return filename;}
    public void setFilename(String filename) {this.filename = filename;}
    public LinkedList getEntryPoints() {return entryPoints;}
    public void setEntryPoints(LinkedList entryPoints) {this.entryPoints = entryPoints;}
    /**
     * Starts at 0, while the page links number pages from 1.
     */
    public int getCurrentPageNo() {return currentPageNo;}
    public void setCurrentPageNo(int currentPageNo) {this.currentPageNo = currentPageNo;}
    public int getTotalPages() {return totalPages;}
    public void setTotalPages(int totalPages) {this.totalPages = totalPages;}
    public List getLogEntries() {return logEntries;}
    public void setLogEntries(List logEntries) {this.logEntries = logEntries;}
}
