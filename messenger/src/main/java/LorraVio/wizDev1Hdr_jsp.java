/*
 * Renders the HTML header frame of a device-selection wizard step: a banner table, a hidden form
 * with Back, Next and Cancel image links, and JavaScript that gathers the devices checked in a
 * sibling frame named "menu". User-visible text comes from a StringBean, taken from the session or
 * built for the request locale, and that same bean also supplies the response charset, help URLs
 * and the alert text. The form posts its button name, the semicolon-joined device values and their
 * count to ../servlet/messenger. Page context, writer and session are obtained first, and the page
 * context is released in every case at the end.
 */
package LorraVio;

import FenmeDex.StringBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

/**
 * Jasper calls _jspService once per request, so all per-request state lives in locals there; the
 * only static state is the dependency list.
 */
public final class wizDev1Hdr_jsp extends HttpJspBase
    implements JspSourceDependent {

    /**
     * This is an instance field; each request uses its own local variable of the same name instead,
     * so this field is not assigned when a request is served.
     */
    StringBean sb;

  /**
   * Paths of the two pages whose markup is written inline below, filled once in the static block.
   */
  private static List _jspx_dependants;

  static {
    // Capacity 2 matches the two paths added next.
    _jspx_dependants = new ArrayList(2);
    _jspx_dependants.add("/commoncode.jsp");
    _jspx_dependants.add("/header.jsp");
  }

  /**
   * Returns the shared static list itself rather than a copy, so every caller sees the same two
   * entries.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * The ampersand is replaced first so the entities produced by the later replacements are not
   * escaped again; for example a<b&c becomes a&lt;b&amp;c.
   */
  private static String escapeHtml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // Every handle starts as null so that the catch and finally blocks can tell how far setup got
    // before a failure.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // The arguments name exception.jsp as the error page, ask for a session, and set an
      // 8192-character buffer with autoflush on. Because a session is requested, the session read
      // below is not null.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"exception.jsp", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!--\nFile: wizDev1Hdr.jsp\n\nCopyright (c) 2000 Acme Imaging Co.\nAll Rights Reserved.\n-->\n\n\n\n\n\n<HTML>\n<HEAD>\n\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Acme Imaging Co.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");

    // Look up the StringBean holding the user visible strings in the session.
    StringBean sb = (StringBean) (session.getAttribute("StringBean"));
    // A bean built here is not stored back into the session, so each request without one
    // constructs a fresh bean.
    if (sb == null)
    {
       // Not in the session: use one for the request locale.
       sb = new StringBean(request.getLocale());
    }

      out.write("\r\n\r\n");

    // This replaces the plain content type set earlier and appends the charset string from the
    // bean. It only reaches the client if the response is not yet committed, which holds while the
    // short text written so far still fits in the 8192-character buffer.
    response.setContentType("text/html; charset=" + sb.getString("charset"));

      // The help and popup URLs from the bean are printed unescaped inside single-quoted
      // JavaScript literals. The functions that follow serve the wizard form: checkbox helpers
      // accept either a single checkbox or a collection, plus numeric checks, a trim, and image
      // rollovers for the three buttons.
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      out.print( sb.getString("do_not_translate.url.help") );
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print( sb.getString("do_not_translate.url.popup.base") );
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write('\n');
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Acme Imaging Co.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
 // The banner cell widths always total 100 percent: 1+29+69+1 when a current action description is
 // in the session, and 1+98+1 without one, so that the help link takes the freed space.
 if (session.getAttribute("CurAction.desc.name") != null) {
      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // The session value is printed HTML-escaped, using its toString form, between the bold tags.
      out.print(escapeHtml(String.valueOf(session.getAttribute("CurAction.desc.name"))));
      out.write("</B></FONT></TD>\r\n");
} else {
      out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print( sb.getString("main.button.help") );
      out.write("</B></NOBR></FONT></A></TD>\r\n");
}
      out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
      out.write("\r\n\r\n");
      // The META charset is taken from the same bean key as the header set above, keeping both
      // declarations in agreement.
      out.write("\n\n<META content=\"text/html; charset=");
      out.print( sb.getString("charset") );
      // doSubmit stores the button name, then validates and joins the values of the checked boxes
      // with semicolons. Given three devices with the first and third checked, holding A and C, it
      // sends DevicesList "A;C" and DevicesNum 2. The count comes from rowCountHidden in the menu
      // frame, and a count of 1 is handled separately because a lone checkbox is not indexable. A
      // count of 0 sends an empty list.
      out.write("\">\n\n<SCRIPT LANGUAGE=\"JavaScript\">\n\nfunction doSubmit(button)\n{\n   document.DevHdr.DevicesHidden.value = button;\n   if (doValidate())\n   {\n      // Concatenate the values of all of the checked devices, delimited with semicolons\n      var sList = \"\";\n      var numDevices = parent.frames[\"menu\"].document.Devices.rowCountHidden.value;\n      var numChecked = 0;\n\n      if (numDevices > 1 ) \n      {\n         for (i=0; i<numDevices; i++)\n         {\n            if (parent.frames[\"menu\"].document.Devices.Devices[i].checked)\n            {\n               numChecked++;\n               if (sList != \"\")\n               {\n                  sList += \";\";\n               }\n               sList += parent.frames[\"menu\"].document.Devices.Devices[i].value;\n            }\n         }\n      }\n      else if (numDevices == 1) \n      {         \n         if (parent.frames[\"menu\"].document.Devices.Devices.checked)\n         {\n            numChecked++;\n            if (sList != \"\")\n            {\n               sList += \";\";\n            }\n            sList += parent.frames[\"menu\"].document.Devices.Devices.value;\n");
      // Only Next demands a selection, so Back and Cancel submit even when nothing is checked. The
      // alert text is the bean string placed inside a single-quoted literal.
      out.write("         }\n      }\n\n      document.DevHdr.DevicesNum.value = numChecked;\n      document.DevHdr.DevicesList.value = sList;\n\n      document.DevHdr.submit();\n   }\n}\n\nfunction doValidate()\n{\n   var bReturn = true;\n\n   // Only validate on \"Next\"\n   if (document.DevHdr.DevicesHidden.value == \"Next\")\n   {\n      if (!anySelected(parent.frames[\"menu\"].document.Devices.Devices))\n      {\n         alert('");
      out.print( sb.getString("wizdevices.error.noneselected") );
      // The three hidden fields start empty and are filled by doSubmit just before it calls
      // submit. The buttons are javascript links, not submit inputs.
      out.write("');\n         bReturn = false;\n      }\n   }\n\n   return bReturn;\n}\n\n</SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\">\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"DevHdr\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()' target=\"_top\">\n      \n      <INPUT TYPE=\"hidden\" NAME=\"DevicesHidden\" VALUE=\"\">\n      <INPUT TYPE=\"hidden\" NAME=\"DevicesList\" VALUE=\"\">\n      <INPUT TYPE=\"hidden\" NAME=\"DevicesNum\" VALUE=\"\">\n      \n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Back\")' onMouseOver='backOver(document.DevHdr.wizBack)' onMouseOut='backOut(document.DevHdr.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
      // The localized button labels are used as ALT text on the button images.
      out.print( sb.getString("wizshare.buttons.back") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Next\")' onMouseOver='nextOver(document.DevHdr.wizNext)' onMouseOut='nextOut(document.DevHdr.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.next") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:doSubmit(\"Cancel\")' onMouseOver='cancelOver(document.DevHdr.wizCancel)' onMouseOut='cancelOut(document.DevHdr.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
      out.print( sb.getString("wizshare.buttons.cancel") );
      out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\"><P>\n\n      <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      // The step heading text is followed by an icon that opens the device-selection help in the
      // popup window defined above.
      out.print( sb.getString("wizdevices.header") );
      out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_device_select.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><P>\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // A SkipPageException ends the page quietly. Any other Throwable is handed to the error
      // page.
      if (!(t instanceof SkipPageException)){
        // Here out and _jspx_out refer to the same writer, and the reset restores the page writer
        // before any buffer is cleared.
        out = _jspx_out;
        // Clearing drops any output that has not yet been flushed, so the error page does not
        // follow a partial header. With a zero-size buffer there is nothing to clear.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // handlePageException forwards the exception to exception.jsp. If the page context was
        // never created, the Throwable is dropped silently.
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on success, on a skip and on failure alike, returning the page context to the factory
      // that created it.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
