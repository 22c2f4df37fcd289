/*
 * Carries the trace page's values between the page and its actions as a Struts ActionForm. host
 * and port stay null until set, while both category lists start empty.
 */
package beans;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/** The server's trace settings: the trace host and port and the state of each trace key. */
public final class TraceForm extends ActionForm {
    private String host;
    /**
     * The port is held as text, so nothing here checks that it is a number.
     */
    private String port;
    private ArrayList categoryList = new ArrayList();
    private ArrayList origCategoryList = new ArrayList();

    public String getHost() {return host;}
    public void setHost(String host) {this.host = host;}
    public String getPort() {return port;}
    public void setPort(String port) {this.port = port;}
    public ArrayList getCategoryList() {return categoryList;}
    public void setCategoryList(ArrayList categoryList) {this.categoryList = categoryList;}
    public ArrayList getOrigCategoryList() {return origCategoryList;}
    public void setOrigCategoryList(ArrayList origCategoryList) {this.origCategoryList = origCategoryList;}
}
