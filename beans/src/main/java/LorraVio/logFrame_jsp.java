/*
 * Serves a two-row frameset page after checking the user is logged on: the top frame loads the log
 * filter and the bottom frame starts blank. _jspService inspects the User-Agent for platform and
 * browser, writes the head, and then runs the checkLogon tag through _jspx_meth_app_checkLogon_0.
 * If that tag ends the page, nothing more is written. The top row is 180 pixels for a Unix non-IE
 * browser and 140 otherwise. CheckLogonTag instances come from a pool created in _jspInit and
 * released in _jspDestroy.
 */
package LorraVio;

import beans.CheckLogonTag;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.Tag;

public final class logFrame_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  public void _jspInit() {
    // The pool must exist before _jspService runs, because _jspx_meth_app_checkLogon_0 draws its
    // tag handler from it.
    _jspx_tagPool_app_checkLogon_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(this.getServletConfig());
  }

  public void _jspDestroy() {
    _jspx_tagPool_app_checkLogon_nobody.release();
  }

  private static java.util.List _jspx_dependants;

  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_app_checkLogon_nobody;

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

   // Browser and platform detection from the User-Agent header
   boolean isWin = false;
   boolean isMac = false;
   boolean isUnix = false;
   boolean isNetscape = false;
   
   String userAgent = request.getHeader("User-Agent");
   // A missing header becomes empty, so the lowercase and indexOf calls below work; an empty agent
   // yields isWin false, isMac false, isUnix true and isNetscape true.
   if (userAgent == null)
      userAgent = "";
   // These are case-insensitive substring tests; for example, "Mozilla/4.0 (compatible; MSIE 6.0;
   // Windows NT)" gives isWin true, isMac false, isUnix false and isNetscape false.
   isWin = (userAgent.toLowerCase().indexOf("win") >= 0);
   isMac = (userAgent.toLowerCase().indexOf("mac") >= 0);
   isUnix = !isWin && !isMac;
   // Any agent containing neither "msie" nor "spoofer" counts as Netscape.
   isNetscape = (userAgent.toLowerCase().indexOf("msie") == -1  && userAgent.toLowerCase().indexOf("spoofer") == -1);
   // Logged to standard output on every request.
   System.out.println("userAgent: " + userAgent);
   System.out.println("isWin: " + isWin + "  isMac: " + isMac + " isUnix: " + isUnix);

      out.write("\n\n\n\n\n<html>\n\n<head>\n<title><bean:message key=\"log.title\"/></title>\n</head>\n\n");
      // A true result means the tag's doEndTag returned SKIP_PAGE; the return leaves the try, and
      // finally still releases the page context.
      if (_jspx_meth_app_checkLogon_0(_jspx_page_context))
        return;
      out.write('\n');
      out.write('\n');

   // For example, "Mozilla/5.0 (X11; Linux x86_64)" has no "win", "mac" or "msie", so it gets the
   // taller 180-pixel top row.
   if (isUnix && isNetscape)
   {

      out.write("\n<FRAMESET ROWS=\"180,*\" BORDER=\"0\">\n");

   }
   else
   {

      out.write("\n<FRAMESET ROWS=\"140,*\" BORDER=\"0\">\n");

   }

      // The frame names filter and logFile are the targets other pages can load into.
      out.write("\n\n   <FRAME NAME=\"filter\" SRC=\"ShowLogFilter.do\" FRAMEBORDER=\"0\" scrolling=\"no\">\n   \n   <FRAME NAME=\"logFile\" SRC=\"blank.htm\" FRAMEBORDER=\"0\" SCROLLING=\"yes\">\n      \n</FRAMESET>   \n\n\n</html>\n");
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Returns true when the page must stop. It takes a CheckLogonTag from the pool, binds it to this
   * page context with no parent tag, and runs its start and end callbacks. It hands the handler
   * back to the pool on both paths.
   */
  private boolean _jspx_meth_app_checkLogon_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    CheckLogonTag _jspx_th_app_checkLogon_0 = (CheckLogonTag) _jspx_tagPool_app_checkLogon_nobody.get(CheckLogonTag.class);
    _jspx_th_app_checkLogon_0.setPageContext(_jspx_page_context);
    _jspx_th_app_checkLogon_0.setParent(null);
    // The start result is unused because the tag is written without a body.
    int _jspx_eval_app_checkLogon_0 = _jspx_th_app_checkLogon_0.doStartTag();
    if (_jspx_th_app_checkLogon_0.doEndTag() == Tag.SKIP_PAGE) {
      // The handler is returned to the pool before the early return, so stopping the page does not
      // leak it.
      _jspx_tagPool_app_checkLogon_nobody.reuse(_jspx_th_app_checkLogon_0);
      return true;
    }
    _jspx_tagPool_app_checkLogon_nobody.reuse(_jspx_th_app_checkLogon_0);
    return false;
  }
}
