/*
 * Fetches the order filter values from the snapshot service on the form's port and puts them into
 * the SnapshotForm, so a later snapshot request can filter by them. The SnapshotBean is kept in
 * the session and created on first use. A ServerConnectionException forwards to "noConnection";
 * otherwise "success".
 */
package beans;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Populates the ArrayList of String filter properties into the
 * SnapshotForm bean, for filtering the snapshot by the order properties.
 *
 */
public final class ShowSnapshotFilterAction extends SecureAction {

    @Override
    public ActionForward doPerform(ActionMapping mapping, 
                                   ActionForm form, 
                                   HttpServletRequest request, 
                                   HttpServletResponse response)
        throws IOException, ServletException {
        // this form stores the available filter properties
        HttpSession session = request.getSession();
        SnapshotForm snapshotForm = (SnapshotForm) form;
        // ShowSnapshotAction uses the same session key, so both actions share one SnapshotBean per
        // session.
        SnapshotBean ssb = (SnapshotBean)session.getAttribute("SnapshotBean");
        if ( ssb == null ) {
            ssb = new SnapshotBean();
            session.setAttribute("SnapshotBean", ssb);
        }
        try {
            // The port comes from the submitted form; SnapshotBean reads the list over a socket to
            // localhost on that port.
            snapshotForm.setFilterProperties(ssb.getSnapshotFilterProperties(snapshotForm.getPort()));
        } catch ( ServerConnectionException sce ) {
            return ( mapping.findForward("noConnection") );
        }
        return (mapping.findForward("success"));
    }
}
