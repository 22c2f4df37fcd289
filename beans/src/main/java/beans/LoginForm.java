package beans;

import org.apache.struts.action.ActionForm;

/** The login page's fields; referrer is the page to go to after login. */
public final class LoginForm extends ActionForm {
    /**
     * There is no validate here, so the fields reach the action as the request sent them, and stay
     * null when a parameter is absent.
     */
    private String username;
    private String password;
    private String referrer;

    public String getUsername() {return username;}
    public void setUsername(String username) {this.username = username;}
    public String getPassword() {return password;}
    public void setPassword(String password) {this.password = password;}
    public String getReferrer() {return referrer;}
    public void setReferrer(String referrer) {this.referrer = referrer;}
}
