/*
 * Renders the wizard page where the user picks the kind of source an action's events come from. It
 * shows one radio button per entry that the session's ActionBean lists, with the session's earlier
 * choice checked. Labels come from the session's StringBean, or from one built for the request's
 * locale. Back, Next and Cancel links, drawn above and below the choices, post the form to the
 * messenger servlet with the pressed button's name in EventTypeHidden beside the chosen etype. Any
 * failure while rendering is handed to exception.jsp.
 */
package LorraVio;

import FenmeDex.StringBean;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import FenmeDex.ActionBean;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Wizard step: the kind of events the action watches (etype: printer alerts or folder alerts), posted with EventTypeHidden.
 */
public final class wizEventType_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  public Object getDependants() {
    return null;
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;

    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Session on, an 8192-character buffer and autoflush; the buffer is what lets the content
      // type be reset below before anything reaches the client.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"exception.jsp", true, 8192, true);
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      StringBean sb = (StringBean) session.getAttribute("StringBean");
      if (sb == null)
        sb = new StringBean(request.getLocale());
      // Replaces the plain type set earlier so the charset header matches the one written into the
      // META tag.
      response.setContentType("text/html; charset=" + sb.getString("charset"));
      out.write("<!--\nFile: wizEventType.jsp\n-->\n<HTML>\n<HEAD>\n<META content=\"text/html; charset=");
      out.print(sb.getString("charset"));
      out.write("\">\n");
      // clearHidden runs on load so a page restored from history starts with no button name, and
      // doSubmit stores the pressed button's name before submitting.
      out.write("<SCRIPT LANGUAGE=\"JavaScript\">\nfunction clearHidden()\n{\n   document.EventType.EventTypeHidden.value = \"\";\n}\n\nfunction doSubmit(button)\n{\n   document.EventType.EventTypeHidden.value = button;\n   document.EventType.submit();\n}\n</SCRIPT>\n");
      out.write("<TITLE>");
      out.print(sb.getString("wizeventtype.title"));
      out.write("</TITLE>\n</HEAD>\n<BODY BGCOLOR=\"white\" onLoad='clearHidden()'>\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n<FORM NAME=\"EventType\" METHOD=\"post\" ACTION=\"../servlet/messenger\">\n<INPUT TYPE=\"hidden\" NAME=\"EventTypeHidden\" VALUE=\"\">\n");
      out.write("<IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.back"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n");
      out.write("<P>");
      out.print(sb.getString("wizeventtype.header1"));
      out.write("<P>\n");
      // Shown in red above the choices only when the session holds one, printed as it stands.
      String error = (String) session.getAttribute("eventtype.error");
      if (error != null) {
        out.write("<FONT COLOR=\"red\">");
        out.print(error);
        out.write("</FONT><P>\n");
      }
      String current = (String) session.getAttribute("CurAction.events.EventType");
      // With no earlier choice the entry whose value is PrinterDSA is preselected, or none if no
      // entry has that value.
      if (current == null)
        current = "PrinterDSA";
      // Each entry is a Hashtable whose value key becomes the posted etype and whose text key
      // becomes the label; with no ActionBean in the session this call throws and the page goes to
      // the error page.
      for (Iterator it = ((ActionBean) session.getAttribute("ActionBean")).getSourceTypes().iterator(); it.hasNext();) {
        Hashtable type = (Hashtable) it.next();
        out.write("<INPUT TYPE=\"radio\" NAME=\"etype\" VALUE=\"");
        out.print(type.get("value"));
        // Only an entry whose value equals current gets CHECKED, e.g. current PrinterDSA checks
        // the entry whose value is PrinterDSA and leaves the others plain.
        out.write(current.equals(type.get("value")) ? "\" CHECKED>" : "\">");
        out.print(type.get("text"));
        out.write("<BR>\n");
      }
      out.write("<P>\n");
      out.write("<IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.back"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n");
      out.write("</FORM>\n</FONT>\n</BODY>\n</HTML>\n");
    } catch (Throwable t) {
      // A SkipPageException ends the page quietly; anything else discards the buffered part of the
      // page and goes to the error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs after success and failure alike, so the page context always goes back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
