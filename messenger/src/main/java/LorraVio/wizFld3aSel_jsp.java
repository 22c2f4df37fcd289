/*
 * Renders a small white page with a localized "selected" label over a bold span whose ID is
 * MTMSelected, so script elsewhere can fill in the chosen folder's name; the server itself writes
 * nothing into the span.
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

/**
 * Folder wizard, "sel" frame: the folder picked in the tree menu (written there by mtmcode.js).
 */
public final class wizFld3aSel_jsp extends org.apache.jasper.runtime.HttpJspBase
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"exception.jsp", true, 8192, true);
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      StringBean sb = (StringBean) session.getAttribute("StringBean");
      // Without a StringBean in the session, one is built from the request's locale for this
      // request only; it is not put back in the session.
      if (sb == null)
        sb = new StringBean(request.getLocale());
      // Must run before any output is flushed; the buffered page context allows resetting the
      // plain type set above.
      response.setContentType("text/html; charset=" + sb.getString("charset"));
      out.write("<!--\nFile: wizFld3aSel.jsp\n-->\n<HTML>\n<HEAD>\n<META content=\"text/html; charset=");
      out.print(sb.getString("charset"));
      out.write("\">\n");
      out.write("</HEAD>\n<BODY BGCOLOR=\"white\">\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("wizfolders.label.selected"));
      out.write("<P><B><SPAN ID=\"MTMSelected\"></SPAN></B></FONT>\n</BODY>\n</HTML>\n");
    } catch (Throwable t) {
      // Other failures clear the partly buffered page and hand over to exception.jsp, while a
      // SkipPageException just ends the page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Releases the page context whether rendering succeeded or failed.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
