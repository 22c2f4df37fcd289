/*
 * Renders the sources step of a wizard form as HTML for each request, with every visible string
 * taken from a locale bundle object. The request runs through _jspService, which gets a page
 * context with a session and a buffered writer, finds or builds the string bean, then writes in
 * order the shared client script, a menu header, the page title and a form whose three radio
 * buttons reflect the session value CurAction.sources.radio. The Back, Next and Cancel links put
 * their label into a hidden field and post the form to ../servlet/messenger. A throwable other
 * than SkipPageException discards buffered output and goes to the page context, whose error page
 * is exception.jsp.
 */
package LorraVio;

import FenmeDex.StringBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class wizSources_jsp extends HttpJspBase implements JspSourceDependent {

  /**
   * Held on the servlet instance and shared by every request; the page renders with a local bean
   * of the same name, declared per request, so this field is not read or written.
   */
  StringBean  sb;

  /**
   * Paths of the two included pages whose markup is written inline below, reported to the
   * container through getDependants.
   */
  private static List _jspx_dependants;

  static {
    // Capacity 2 matches the two paths added next; the list is filled once, at class load, and the
    // shown code never changes it afterwards.
    _jspx_dependants = new ArrayList(2);

    _jspx_dependants.add("/commoncode.jsp");

    _jspx_dependants.add("/header.jsp");
  }

  /**
   * Returns the shared static list itself, so every call sees the same two entries.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Replaces & first so the entities added by the later replacements are not escaped again: "a<b &
   * 'c'" becomes "a&lt;b &amp; &#39;c&#39;", whereas replacing & last would turn &lt; into
   * &amp;lt;. A null argument throws NullPointerException; the one caller passes String.valueOf
   * output, which is never null.
   */
  private static String escapeHtml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  /**
   * Each request builds its own page context, writer and string bean, so nothing request-specific
   * is kept on the instance. Throwables from the body are caught and handed to the error page
   * instead of propagating, though handlePageException may itself throw.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {
    // Declared outside the try so the catch and finally blocks can test them; a null value there
    // means setup stopped before that step.
    JspFactory _factory = null;
    PageContext pageContext = null;

    JspWriter out = null;
    try {
    _factory = JspFactory.getDefaultFactory();
    response.setContentType("text/html");
    // Arguments are the error page exception.jsp, a required session, an 8192-byte output buffer
    // and auto-flush on. Requiring a session is what lets the later session.getAttribute calls run
    // without a null check.
    pageContext = _factory.getPageContext(this, request, response, "exception.jsp", true, 8192, true);
    pageContext.getServletContext();
    pageContext.getServletConfig();
    HttpSession session = pageContext.getSession();
    out = pageContext.getOut();

      out.write("<!--\nFile: wizSources.jsp\n\nCopyright (c) 1999 Example Corp.\nAll Rights Reserved.\n-->\n\n\n\n\n\n<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Example Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");

      out.write("\r\n\r\n");
      

  // The bean comes from the session attribute StringBean; when that is absent, a new one is built
  // from the request locale and used for this request only, since it is not stored back in the
  // session.
  StringBean sb = (StringBean) session.getAttribute("StringBean");
  if (sb == null)
     sb = new StringBean(request.getLocale());


      out.write("\r\n\r\n");
      
 // Replaces the header set during setup with one naming the bundle's charset; it runs while the
 // few hundred characters written so far still sit in the 8192-byte buffer.
 response.setContentType("text/html; charset=" + sb.getString("charset")); 

      // The shared script's launchUG opens the help URL from the bundle, and its rollover helpers
      // swap the Back, Next and Cancel images used by the button rows below.
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      
 out.print(sb.getString("do_not_translate.url.help")); 
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      
 // showPopup appends its argument to this base, so the header link further down opens the base
 // followed by popup_device_select.html.
 out.print(sb.getString("do_not_translate.url.popup.base")); 
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");

      out.write("\r\n\r\n");
      out.write('\n');

      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Example Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
      // Two header layouts: with a description in the session the help cell takes 29% and the
      // description 69%; without it the help cell takes 98%. Either way, with the 1% begin and
      // fade cells, the row adds up to 100%.
      if (session.getAttribute("CurAction.desc.name") != null) 
      {
         out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
         out.print(sb.getString("main.button.help"));
         out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
         // The session value is printed HTML-escaped.
         out.print(escapeHtml(String.valueOf(session.getAttribute("CurAction.desc.name"))));
         out.write("</B></FONT></TD>\r\n");
      } 
      else 
      {
         out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
         out.print(sb.getString("main.button.help"));
         out.write("</B></NOBR></FONT></A></TD>\r\n");
      } 
      out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");

      out.write("\r\n\r\n");
      // The bundle's charset is also written into a META tag, so it matches the Content-Type
      // header set earlier.
      out.write("\n<META content=\"text/html; charset=");
      out.print(sb.getString("charset"));
      out.write("\">\n\n<TITLE>");
      out.print(sb.getString("wizsources.title"));
      // clearHidden empties SourcesHidden on load; doSubmit then stores the pressed button's label
      // there and posts only if doValidate returns true, which in this script it always does.
      out.write("</TITLE>\n\n<SCRIPT LANGUAGE=\"JavaScript\">\n\nfunction clearHidden()\n{\n   document.Sources.SourcesHidden.value = \"\";\n}\n\nfunction doSubmit(button)\n{\n   document.Sources.SourcesHidden.value = button;\n\n   if (doValidate())\n   {\n      document.Sources.submit();\n   }\n}\n\nfunction doValidate()\n{\n   // Nothing to do now but I'm leaving this here in case I need it later\n   return true;\n}\n\n</SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad='clearHidden()'>\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"Sources\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()'>\n      <INPUT TYPE=\"hidden\" NAME=\"SourcesHidden\" VALUE=\"\">\n\n");

      // sources.error holds a bundle key, not text: the message shown is sb.getString of that key.
      // A non-String attribute throws ClassCastException here and ends up at the error page.
      String sourcesError=(String)session.getAttribute("sources.error");
      if (sourcesError != null)
      {
      
      out.write("\n      <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\" COLOR=\"red\">");
      out.print(sb.getString(sourcesError));
      out.write("</FONT><P>\n");
      
      }

      // First Back, Next and Cancel row; the images are named wizBack, wizNext and wizCancel so
      // the rollover calls can reach them through document.Sources.
      out.write("\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.Sources.wizBack)' onMouseOut='backOut(document.Sources.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.back"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.Sources.wizNext)' onMouseOut='nextOut(document.Sources.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.Sources.wizCancel)' onMouseOut='cancelOut(document.Sources.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\"><P>\n\n      <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\n         <TR VALIGN=\"top\">\n            <TD NOWRAP COLSPAN=\"2\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("wizsources.header"));
      out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_device_select.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><P></TD>\n         </TR>\n\n         <TR VALIGN=\"MIDDLE\">\n            <TD WIDTH=\"1%\" NOWRAP VALIGN=\"MIDDLE\">\n");

      String sourceRadio=(String)session.getAttribute("CurAction.sources.radio");
      // The all radio is checked when the attribute is missing or equals all; folder and selected
      // are each checked only on an exact match. An unknown value such as x leaves all three
      // unchecked, since none of the three tests passes.
      if((sourceRadio!=null) && (!sourceRadio.equals("all")))
      {
      
      out.write("\n               <INPUT TYPE=\"radio\" NAME=\"SourceRadio\" VALUE=\"all\">\n");
      
      }
      else
      {
      
      out.write("\n               <INPUT TYPE=\"radio\" NAME=\"SourceRadio\" VALUE=\"all\" CHECKED>\n");
      
      }

      out.write("\n               <IMG SRC=\"../images/srcall.gif\">&nbsp;&nbsp;\n            </TD>\n            <TD WIDTH=\"99%\" VALIGN=\"MIDDLE\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("wizsources.radio.all"));
      out.write("</FONT></TD>\n         </TR>\n\n         <TR VALIGN=\"MIDDLE\">\n            <TD WIDTH=\"1%\">&nbsp;</TD>\n            <TD WIDTH=\"99%\" VALIGN=\"TOP\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("wizsources.radio.all.help"));
      out.write("</FONT><P></TD>\n         </TR>\n\n         <TR VALIGN=\"MIDDLE\">\n            <TD WIDTH=\"1%\" NOWRAP VALIGN=\"MIDDLE\">\n");
      if((sourceRadio!=null) && (sourceRadio.equals("folder")))
      {
      
      out.write("\n               <INPUT TYPE=\"radio\" NAME=\"SourceRadio\" VALUE=\"folder\" CHECKED>\n");
      
      }
      else
      {
      
      out.write("\n               <INPUT TYPE=\"radio\" NAME=\"SourceRadio\" VALUE=\"folder\">\n");
      
      }

      out.write("\n               <IMG SRC=\"../images/folders.gif\">\n            </TD>\n            <TD WIDTH=\"99%\" VALIGN=\"MIDDLE\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("wizsources.radio.folder"));
      out.write("</FONT></TD>\n         </TR>\n\n         <TR VALIGN=\"MIDDLE\">\n            <TD WIDTH=\"1%\">&nbsp;</TD>\n            <TD WIDTH=\"99%\" VALIGN=\"TOP\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("wizsources.radio.folder.help"));
      out.write("</FONT><P></TD>\n         </TR>\n\n         <TR VALIGN=\"MIDDLE\">\n            <TD WIDTH=\"1%\" NOWRAP VALIGN=\"MIDDLE\">\n");
      // Same exact-match rule as folder: only the value selected checks this radio.
      if((sourceRadio!=null) && (sourceRadio.equals("selected")))
      {
      
      out.write("\n               <INPUT TYPE=\"radio\" NAME=\"SourceRadio\" VALUE=\"selected\" CHECKED>\n");
      
      }
      else
      {
      
      out.write("\n               <INPUT TYPE=\"radio\" NAME=\"SourceRadio\" VALUE=\"selected\">\n");
      
      }

      out.write("\n               <IMG SRC=\"../images/printers.gif\">\n            </TD>\n            <TD WIDTH=\"99%\" VALIGN=\"MIDDLE\"><FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("wizsources.radio.selected"));
      out.write("</FONT></TD>\n         </TR>\n\n         <TR VALIGN=\"MIDDLE\">\n            <TD WIDTH=\"1%\">&nbsp;</TD>\n            <TD WIDTH=\"99%\" VALIGN=\"TOP\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("wizsources.radio.selected.help"));
      // Second button row, repeating the first with names suffixed 2 so each image name stays
      // unique in the form and each rollover call targets its own row's image.
      out.write("</FONT><P></TD>\n         </TR>\n\n      </TABLE><P>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.Sources.wizBack2)' onMouseOut='backOut(document.Sources.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.back"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.Sources.wizNext2)' onMouseOut='nextOut(document.Sources.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.next"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.Sources.wizCancel2)' onMouseOut='cancelOut(document.Sources.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
      out.print(sb.getString("wizshare.buttons.cancel"));
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');
    } catch( Throwable e) {
      // SkipPageException ends the page quietly without the error page; the finally block still
      // runs and releases the page context.
      if (e instanceof SkipPageException)
      	  return;
      // Discards output still held in the buffer so a half-written page is not sent ahead of the
      // error page; a buffer size of 0 means nothing is held to clear.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // Hands the throwable to exception.jsp as configured in getPageContext; when setup failed
      // before a page context existed, nothing further is done with it here.
      if (pageContext != null) pageContext.handlePageException(e);
    } finally {
      // Runs on every exit once a factory was obtained, returning the page context to it; if
      // getPageContext itself failed, null is what gets passed.
      if (_factory != null) _factory.releasePageContext(pageContext);
    }
  }
}
