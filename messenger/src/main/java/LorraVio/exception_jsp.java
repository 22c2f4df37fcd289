/*
 * Renders the error page for a failed request. It reads the throwable the container passed, prints
 * it escaped inside PRE, and offers a button that sends a GET to the messenger servlet. Every
 * visible text is taken by key from a StringBean.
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
 * Error page of the other pages: names the failure and leads back to the main page.
 */
public final class exception_jsp extends org.apache.jasper.runtime.HttpJspBase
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
      // No error page is named here, since this page is the error page. It takes a session and an
      // 8192-char buffer that flushes itself when full.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      StringBean sb = (StringBean) session.getAttribute("StringBean");
      // When the session has none, a StringBean is built from the request's locale for this
      // request only; it is not stored.
      if (sb == null)
        sb = new StringBean(request.getLocale());
      // Replaces the plain text/html set above. This works because nothing has been written yet.
      response.setContentType("text/html; charset=" + sb.getString("charset"));
      out.write("<!--\nFile: exception.jsp\n-->\n<HTML>\n<HEAD>\n<META content=\"text/html; charset=");
      out.print(sb.getString("charset"));
      out.write("\">\n");
      Throwable exception = org.apache.jasper.runtime.JspRuntimeLibrary.getThrowable(request);
      out.write("<TITLE>");
      out.print(sb.getString("exception.title"));
      out.write("</TITLE>\n</HEAD>\n<BODY BGCOLOR=\"white\">\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n<IMG SRC=\"../images/Logo.gif\"><P>");
      out.print(sb.getString("exception.header"));
      out.write("<P><PRE>");
      // Escaping keeps markup in the message from being rendered. With no throwable, an empty
      // block is shown.
      out.print(exception == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(exception.toString()));
      out.write("</PRE>\n<FORM NAME=\"Error\" METHOD=\"get\" ACTION=\"../servlet/messenger\">\n<INPUT TYPE=\"submit\" VALUE=\"");
      out.print(sb.getString("exception.button.main"));
      out.write("\">\n</FORM>\n</FONT>\n</BODY>\n</HTML>\n");
    } catch (Throwable t) {
      // SkipPageException ends the page without more output. Any other failure drops what is
      // buffered and goes to the page context.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
