package beans;

import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Populates the LinkedList of String tracelines into the
 * SnapshotForm bean.  Handles both showing all stacks or
 * filtering them by the order properties (-> takes these from the
 * SnapshotForm filterPropertiesSet property).
 *
 */
public final class ShowSnapshotAction extends SecureAction {

    /**
     * Builds the displayed lines from a fresh snapshot on every request; an empty snapshot leaves
     * the form's lines untouched and still forwards to "success".
     */
    @Override
    public ActionForward doPerform(ActionMapping mapping, 
                                   ActionForm form, 
                                   HttpServletRequest request, 
                                   HttpServletResponse response)
        throws IOException, ServletException {

        // this form gathers the show all/filter radio input and the
        // selected filter properties.. it stores the filtered answer as
        // a LinkedList of String lines
        HttpSession session = request.getSession();
        SnapshotForm snapshotForm = (SnapshotForm) form;

        LinkedList allLines;
        // One SnapshotBean per session, created on first use and shared with
        // ShowSnapshotFilterAction under the same attribute name.
        SnapshotBean ssb = (SnapshotBean)session.getAttribute("SnapshotBean");
        if ( ssb == null ) {
            ssb = new SnapshotBean();
            session.setAttribute("SnapshotBean", ssb);
        }
        try {
            // Any socket or read failure surfaces here and sends the user to the "noConnection"
            // page instead of rendering partial data.
            allLines = ssb.getSnapshot(snapshotForm.getPort());
        } catch ( ServerConnectionException sce ) {
            return ( mapping.findForward("noConnection") );
        }
        LinkedList filteredLines = new LinkedList();
        if ( allLines.size() > 0 ) {
            ListIterator i = allLines.listIterator();
            if ( snapshotForm.isShowAll() ) {
                while ( i.hasNext() ) {
                    filteredLines.add(formatForHTML((String) i.next()));
                }
                snapshotForm.setLines(filteredLines);
            } else {
                // first we need to obtain the order info we need to
                // filter the list.  FilterProperties are stored in form
                String[] filterPropertiesSet = snapshotForm.getFilterPropertiesSet();
                // Filter values are searched in the order given, with one iterator that never
                // rewinds to the start, so each value must appear after the block matched for the
                // previous one.
                for ( int j = 0; j < filterPropertiesSet.length; j++ ) {
                    String filterProperty = filterPropertiesSet[j];
                    // Scans forward to a line equal to the filter value; if no such line remains,
                    // the value is skipped and scanning resumes where it started.
                    int start = i.nextIndex();
                    boolean found = false;
                    while ( i.hasNext() ) {
                        // keep going through until we reach the order
                        if ( filterProperty.equals((String) i.next()) ) {
                            found = true;
                            break;
                        }
                    }
                    if ( !found ) {
                        i = allLines.listIterator(start);
                        continue;
                    }
                    // Two steps back: the first undoes the match, the second lands on the line
                    // before it, so copying starts one line above the value.
                    i.previous(); // ok we found the value matching our order, back up to capture
                    i.previous();
                    // the following lines copy starting one line before the order until the next blank line
                    String line;
                    // Copying includes the terminating " " line itself, so each block in the
                    // output keeps its separator.
                    do {
                        line = (String) i.next();
                        filteredLines.add(formatForHTML(line));
                    } while ( !" ".equals(line) );
                }
                // When nothing matched, the form keeps whatever lines it held before.
                if ( filteredLines.size() > 0 ) {
                    snapshotForm.setLines(filteredLines);
                }
            }
        }
        return(mapping.findForward("success"));
    }

    /**
     * Escapes angle brackets and turns every space into a non-breaking space, so "a <b>" becomes
     * "a&nbsp;&#60;b&#62;".
     */
    private String formatForHTML(String line) {
        StringBuffer lineBuff = new StringBuffer();
        for ( int i = 0; i < line.length(); i++ ) {
            char c = line.charAt(i);
            if (c == '<') {
                lineBuff.append("&#60;");
            } else if (c == '>') {
                lineBuff.append("&#62;");
            } else if (c == ' ') {
                lineBuff.append("&nbsp;");
            } else {
                lineBuff.append(c);
            }
        }
        return lineBuff.toString();
    }
    
}
