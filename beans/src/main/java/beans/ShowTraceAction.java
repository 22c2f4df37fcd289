/*
 * Reads the trace host, port and sorted category list from the server through a new TraceBean and
 * loads them into the TraceForm. It also stores a second list of cloned categories for later
 * comparison. A connection failure forwards to "noConnection", and a server operation error is
 * recorded with processServerOperationError and forwards to "operationError".
 */
package beans;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ShowTraceAction extends SecureAction {
    
    @Override
    public ActionForward doPerform(ActionMapping mapping, 
                                   ActionForm form, 
                                   HttpServletRequest request, 
                                   HttpServletResponse response)
        throws IOException, ServletException {

        HttpSession session = request.getSession();
        TraceForm traceForm = (TraceForm) form;
        try {
            TraceBean tb = new TraceBean(getServerBean(session));
            // Each request stores a fresh TraceBean in the session, before any server call, so it
            // stays stored even if a call below throws.
            session.setAttribute("TraceBean", tb);
            traceForm.setHost(tb.getTraceHost());
            // getTracePort returns an empty string when the server reports -1, so the form shows a
            // blank port.
            traceForm.setPort(tb.getTracePort());
            ArrayList categoryList = tb.getTraceCategories();
            // We clone so we can compare them later !
            ArrayList origCategoryList = new ArrayList();
            Iterator i = categoryList.iterator();
            while ( i.hasNext() ) {
                // The clones go into a separate list, so later changes to categoryList do not
                // alter origCategoryList's membership.
                origCategoryList.add(((Parameter)i.next()).clone());
            }

            traceForm.setCategoryList(categoryList);
            traceForm.setOrigCategoryList(origCategoryList);
        } catch ( ServerConnectionException sce ) {
            return ( mapping.findForward("noConnection") );        
        } catch ( ServerOperationException soe ) {
            processServerOperationError("ShowTraceAction - tb.getTraceHost/Port()", soe, request);
            return mapping.findForward("operationError");
        }
        return(mapping.findForward("success"));
    }
}
