/*
 * Renders the sign-in form from session state: an error message key and the user name typed
 * before, with every label taken by key from a StringBean. The form posts username, password and
 * the LoginSubmit button to the messenger servlet. Failures while rendering go to exception.jsp.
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
 * The sign-in page: user name and password, posted with LoginSubmit; shows the message key in login.error.
 */
public final class login_jsp extends org.apache.jasper.runtime.HttpJspBase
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

      // The session's StringBean is used when present. Otherwise one is built from the request's
      // locale and not stored.
      StringBean sb = (StringBean) session.getAttribute("StringBean");
      if (sb == null)
        sb = new StringBean(request.getLocale());
      response.setContentType("text/html; charset=" + sb.getString("charset"));
      out.write("<!--\nFile: login.jsp\n-->\n<HTML>\n<HEAD>\n<META content=\"text/html; charset=");
      out.print(sb.getString("charset"));
      out.write("\">\n");
      out.write("<TITLE>");
      out.print(sb.getString("login.title"));
      out.write("</TITLE>\n</HEAD>\n<BODY BGCOLOR=\"white\">\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n<IMG SRC=\"../images/Logo.gif\"><P>\n");
      // login.error holds a message key, not text. This page leaves it in the session, so it shows
      // again until something else removes it.
      String error = (String) session.getAttribute("login.error");
      if (error != null) {
        out.write("<P><FONT COLOR=\"red\">");
        out.print(sb.getString(error));
        out.write("</FONT><P>\n");
      }
      out.write("<FORM NAME=\"Login\" METHOD=\"post\" ACTION=\"../servlet/messenger\">\n<TABLE>\n<TR><TD>");
      out.print(sb.getString("login.label.username"));
      out.write("</TD><TD><INPUT TYPE=\"text\" NAME=\"username\" VALUE=\"");
      Object username = session.getAttribute("login.username");
      // The previous user name is put back escaped, so quotes cannot end the VALUE attribute. The
      // password field is never filled.
      out.print(username == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(username.toString()));
      out.write("\"></TD></TR>\n<TR><TD>");
      out.print(sb.getString("login.label.password"));
      // A clicked submit button sends its name, so LoginSubmit arrives with the posted fields.
      out.write("</TD><TD><INPUT TYPE=\"password\" NAME=\"password\"></TD></TR>\n</TABLE>\n<INPUT TYPE=\"submit\" NAME=\"LoginSubmit\" VALUE=\"");
      out.print(sb.getString("login.button.login"));
      out.write("\">\n</FORM>\n</FONT>\n</BODY>\n</HTML>\n");
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        // After a failure, the buffered part of the page is cleared before the page context takes
        // over.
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
