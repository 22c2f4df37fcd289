package beans;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/** The server's logging settings: on/off, the severity level and the state of each category. */
public final class LoggingForm extends ActionForm {
    private boolean enabled;
    private String currentSeverity = "";
    /**
     * The lists start empty, not null, so a page can iterate them before they are filled.
     */
    private ArrayList possibleSeverities = new ArrayList();
    private ArrayList categoryList = new ArrayList();
    private ArrayList origCategoryList = new ArrayList();

    public boolean getEnabled() {return enabled;}
    public void setEnabled(boolean enabled) {this.enabled = enabled;}
    public String getCurrentSeverity() {return currentSeverity;}
    public void setCurrentSeverity(String currentSeverity) {this.currentSeverity = currentSeverity;}
    public ArrayList getPossibleSeverities() {return possibleSeverities;}
    public void setPossibleSeverities(ArrayList possibleSeverities) {this.possibleSeverities = possibleSeverities;}
    public ArrayList getCategoryList() {return categoryList;}
    public void setCategoryList(ArrayList categoryList) {this.categoryList = categoryList;}
    public ArrayList getOrigCategoryList() {return origCategoryList;}
    public void setOrigCategoryList(ArrayList origCategoryList) {this.origCategoryList = origCategoryList;}

    /** An unticked "enabled" box is not sent, so it is cleared before the request fills the form. */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Only enabled is cleared; the severity and the category lists keep whatever they held
        // before the request is applied.
        enabled = false;
    }
}
