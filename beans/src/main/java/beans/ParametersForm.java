package beans;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/** The server's parameters as edited (parameterList) and as read from the server (origParameterList). */
public final class ParametersForm extends ActionForm {
    /**
     * Both lists start empty, never null. Edits are posted into the first list by index, as
     * parameterList[n].value.
     */
    private ArrayList parameterList = new ArrayList();
    private ArrayList origParameterList = new ArrayList();

    public ArrayList getParameterList() {return parameterList;}
    public void setParameterList(ArrayList parameterList) {this.parameterList = parameterList;}
    public ArrayList getOrigParameterList() {return origParameterList;}
    public void setOrigParameterList(ArrayList origParameterList) {this.origParameterList = origParameterList;}
}
