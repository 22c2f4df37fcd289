package beans;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * A server snapshot: the server's console port, whether all sections are shown or only those
 * picked (filterPropertiesSet, out of filterProperties), and the lines to show.
 */
public final class SnapshotForm extends ActionForm {
    /**
     * This is the console port when no port field is posted; reset leaves it as it is.
     */
    private int port = 9189;
    private boolean showAll;
    private String[] filterPropertiesSet = new String[0];
    private ArrayList filterProperties = new ArrayList();
    /**
     * Starts null, and ShowSnapshotAction sets it only when at least one line came out, so a page
     * that shows it must allow null.
     */
    private List lines;

    public int getPort() {return port;}
    public void setPort(int port) {this.port = port;}
    public boolean isShowAll() {return showAll;}
    public void setShowAll(boolean showAll) {this.showAll = showAll;}
    public String[] getFilterPropertiesSet() {return filterPropertiesSet;}
    public void setFilterPropertiesSet(String[] filterPropertiesSet) {this.filterPropertiesSet = filterPropertiesSet;}
    public ArrayList getFilterProperties() {return filterProperties;}
    public void setFilterProperties(ArrayList filterProperties) {this.filterProperties = filterProperties;}
    public List getLines() {return lines;}
    public void setLines(List lines) {this.lines = lines;}

    /** An unticked box and an empty multiple select are not sent, so both are cleared first. */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        showAll = false;
        // An empty array, not null, so ShowSnapshotAction can loop over it without a null check.
        filterPropertiesSet = new String[0];
    }
}
