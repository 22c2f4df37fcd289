/*
 * Renders an HTML error page for the throwable stored on the request and picks the message by
 * exception type. _jspService reads that throwable, sets status 500 when one exists, writes a
 * fixed header, and then branches. For a ServletException it inspects the root cause and matches
 * connection, operation, log-format or date-parse failures, falling back to a generic message. Any
 * other throwable gets the generic message. Every stack trace goes through writeStackTrace, and
 * the page context is released in finally once the factory was obtained.
 */
package LorraVio;

import beans.LogFileFormatException;
import beans.ServerConnectionException;
import beans.ServerOperationException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.SkipPageException;

public final class error_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Tag library descriptor this page depends on, handed to the container through getDependants.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(1);
    _jspx_dependants.add("/WEB-INF/struts-logic.tld");
  }

  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Escapes the five HTML-special characters so exception text shows as text and cannot close
   * tags; for example "a<b>" is written as "a&lt;b&gt;". The builder starts at the raw length
   * since escaping only makes the text longer.
   */
  private static void writeStackTrace(JspWriter out, Throwable t) throws java.io.IOException {
    // printStackTrace writes the class, message, frames and any causes into the StringWriter, so
    // the whole trace is one string before escaping.
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    String s = sw.toString();
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    out.write(sb.toString());
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
        // Reads the exception the container attached to the request when forwarding here; null
        // when none was attached.
        Throwable exception = org.apache.jasper.runtime.JspRuntimeLibrary.getThrowable(request);
        if (exception != null) {
            // Set before the page context and writer exist, so the status is in place before any
            // body output can be committed.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // Arguments are no error page URL, a session required, an 8192-character buffer and
      // autoflush on; the buffer lets the catch discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!--\nFile: log.jsp\n\nCopyright (c) 1999 Example Corp.\nAll Rights Reserved.\n-->\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      out.write("\n<HTML>\n<HEAD>\n\n");
      out.write("<title>ERROR</title>\n");
      out.write("\n</HEAD>\n\n<BODY BGCOLOR=\"white\">\n<FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\">\n");

   // Only a ServletException is unwrapped to its root cause; every other throwable goes to the
   // generic branch at the end.
   if (exception instanceof ServletException)
   {
      Throwable rootCause = ((ServletException)exception).getRootCause();
      // Matches by type, or by message prefix when the cause is a JspException; for example, a
      // JspException whose message begins "ServerConnectionException:" takes this branch.
      if (rootCause instanceof ServerConnectionException ||
          (rootCause instanceof JspException && rootCause.getMessage().startsWith("ServerConnectionException")))
      {
         
      // Connection failures print no stack trace, only instructions and a reconnect link to
      // Connect.do.
      out.write("\nCould not obtain a connection with the MarkVision Server.<BR><BR>\n   \nPlease start the server and try again (open a DOS window and type in\n\"net start mvserver\") and then click on button to reconnect &nbsp;&nbsp;<A HREF=\"Connect.do\"><IMG SRC=\".\\images\\Reconnect.gif\" BORDER=\"0\"/></A>\n   \n");

      }
      else if (rootCause instanceof ServerOperationException ||
               (rootCause instanceof JspException && rootCause.getMessage().startsWith("ServerOperationException")))
      {
         
      out.write("\nError completing an operation on the MarkVision Server.  Please contact Example Corp.<BR><BR>\n\nFull details:<BR><BR>\n\n");
writeStackTrace(out, rootCause);

      }
      else if (rootCause instanceof LogFileFormatException) {
         
      out.write("\nThe log file you specified is not formatted as expected.  Please check it and try again<BR><BR>\n\nFull details:<BR><BR>\n\n");
writeStackTrace(out, rootCause);

      }
      else if (rootCause instanceof ParseException) {
         
      out.write("\nAn error occured converting one of the dates in the log file.  Please check it and try again<BR><BR>\n\nFull details:<BR><BR>\n\n");
writeStackTrace(out, rootCause);

      }
      else
      {
         
      out.write("\nAn exception occured that I could not handle.  Please contact Example Corp.<BR><BR>\n\nFull details:<BR><BR>\n\n");
 // When getRootCause() returned no value, this branch reports the ServletException itself
 // instead.
 if (rootCause == null) rootCause = exception;
 // The class name is written unescaped, which is fine because Java class names cannot contain the
 // characters writeStackTrace escapes.
 out.println("some other ServletException: " + rootCause.getClass().getName());
      writeStackTrace(out, rootCause);

      }
   }
   else
   {
      
      // Non-servlet exceptions are printed with their own trace, with no root-cause lookup.
      out.write("\nAn exception occured that I could not handle.  Please contact Example Corp.<BR><BR>\n\nFull details:<BR><BR>\n\n");
writeStackTrace(out, exception);

   }

      out.write("\n</FONT>\n</BODY>\n</HTML>\n\n\n<SCRIPT LANGUAGE=\"JAVASCRIPT\">\n   /*\n   var pathname = top.main.location.pathname;\n   alert(\"pathname: \" + pathname + \"  index: \" + pathname.indexOf(\"error.jsp\"));\n   if (pathname.indexOf(\"error.jsp\") != (pathname.length - 9))\n   {\n      top.main.location.href=\"error.jsp\"\n   }\n   \n   //if (pathname.lastIndexof(\"error.jsp\") != (pathname.length - \n   //{\n   //   top.main.location.href=\"error.jsp\"\n   //}\n   /*\n   var pathname = top.main.location.pathname;\n   var index = pathname.indexOf(\"/\", 1);\n   var currentPage = pathname.substring(index+1, pathname.length-1);\n   alert(\"currentPage: \" + currentPage);\n\n   if (currentPage != \"error.jsp\")\n   {\n      top.main.location.href=\"error.jsp\";\n   }\n   */\n   \n</script>\n");
    } catch (Throwable t) {
      // SkipPageException is the normal way a tag ends a page early, so it is not treated as an
      // error.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Discards buffered output so the error handler's page does not follow half-written HTML;
        // a buffer size of 0 means unbuffered, with nothing to clear.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Returns the page context to the factory on every path, including the early exits from the
      // catch.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
