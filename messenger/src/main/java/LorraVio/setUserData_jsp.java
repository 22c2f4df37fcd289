/*
 * Builds the page where a user enters one data string and ticks the sources it should be applied
 * to, posting the form to ../servlet/messenger. _jspService reads everything from the HTTP
 * session: a StringBean for localized text, an optional current action name for the header, a list
 * of recorded source exceptions, and the sources themselves as MapElem rows. Output goes out in a
 * fixed order: shared script functions, header table, title and page script, then the button
 * column and the source table. escapeHtml guards session values placed in HTML, and any Throwable
 * except SkipPageException clears buffered output and goes to exception.jsp.
 */
package LorraVio;

import FenmeDex.StringBean;

import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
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

/**
 * HttpJspBase routes each request to _jspService, and JspSourceDependent makes the included pages
 * known through getDependants.
 */
public final class setUserData_jsp extends HttpJspBase
    implements JspSourceDependent {

  // Reference to get to StringBean...
  StringBean sb;


    /**
     * Filled once in the static block and shared by every instance; it names the two pages whose
     * markup is written inline below.
     */
    private static List _jspx_dependants;

    static {
        _jspx_dependants = new ArrayList(2);
        _jspx_dependants.add("/commoncode.jsp");
        _jspx_dependants.add("/header.jsp");
    }

    /**
     * Returns the shared list itself, not a copy, so the Jasper runtime can check whether
     * commoncode.jsp or header.jsp changed.
     */
    public Object getDependants() {
        return _jspx_dependants;
    }

  // Escapes text for safe output inside HTML content and attribute values
  private static String escapeHtml(String text) {
    // Null passes through as null, and JspWriter.print then writes the text "null" rather than
    // failing.
    if (text == null) return null;
    // Sized to the input length; each replacement is longer than one char, so the buffer grows as
    // needed.
    StringBuffer buf = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // For example, Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;; escaping both quote kinds keeps
      // the result usable inside single- or double-quoted attributes such as the checkbox VALUE.
      switch (c) {
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '&': buf.append("&amp;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        PageContext _jspx_page_context = null;


        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html");
            // Arguments are the error page exception.jsp, a required session, an 8192-byte buffer
            // and autoflush; because output is buffered, the content type can still be replaced a
            // few steps later, as long as the buffer has not been committed.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"exception.jsp", true, 8192, true);
            _jspx_page_context = pageContext;
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("<!--\nFile: setUserData.jsp\n\nCopyright (c) 1999 Sample Printing Co.\nAll Rights Reserved.\n-->\n\n\n\n\n\n<HTML>\n<HEAD>\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Sample Printing Co.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");
// This local sb, not the field, is what the rest of the method reads; when the session has no
// StringBean, one is built from the request locale and is not put into the session, so it lasts
// only for this request.
StringBean sb = (StringBean) session.getAttribute("StringBean");
  if(sb == null)
  {
    sb = new StringBean(request.getLocale());
  }
      out.write("\r\n\r\n");
  
  	// Allow for charset to be substituted based on locale
	response.setContentType("text/html; charset=" + sb.getString("charset"));

      // Help and popup URLs come from the bundle; doSetAll and anySelected treat a single
      // checkbox, which has no length, apart from a group of several.
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      out.print(sb.getString("do_not_translate.url.help"));
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print(sb.getString("do_not_translate.url.popup.base"));
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      out.write('\n');
      out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Sample Printing Co.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");
// Column widths add up to the full row either way: 1 + 29 + 69 + 1 = 100 with an action name
// shown, 1 + 98 + 1 = 100 without.
if (session.getAttribute("CurAction.desc.name") != null)
{
      out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
      out.print(sb.getString("main.button.help"));
      out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
      // String.valueOf turns the session object into text, and escaping keeps its characters from
      // being read as markup.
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
      out.write("\n<META content=\"text/html; charset=");
      out.print(sb.getString("charset"));
      out.write("\">\n\n<TITLE>");
      out.print(sb.getString("setuserdata.title"));
      out.write("</TITLE>\n\n<SCRIPT LANGUAGE=\"JavaScript\">\nfunction doInit()\n{\n");

   // Show an alert once if any source exceptions were recorded.
   ListElem exceptionList = (ListElem)session.getAttribute("Global.source.exceptions");
   // The alert is written only for a non-null list with at least one child.
   if ((exceptionList != null) &&
       (exceptionList.getNumChildren() != 0))
   {

      out.write("\n      alert('");
      out.print(sb.getString("wizsources.error.someexceptions"));
      out.write("');\n");

         // Removing the list after writing the alert means the next render of this page shows no
         // alert unless new exceptions are recorded; an empty list is left in the session.
         session.removeAttribute("Global.source.exceptions");
   }

      // doValidate stores the clicked button in UserDataHidden; Apply with nothing ticked only
      // alerts, Apply with an empty data field submits only after confirm, Done always submits,
      // and anything else returns false.
      out.write("\n}\n\nfunction clearHidden()\n{\n   document.SourceData.UserDataHidden.value = \"\";\n}\n\nfunction doValidate(button)\n{\n   document.SourceData.UserDataHidden.value = button;\n\n   if (button == \"Apply\")\n   {\n      // If no sources are selected, they'll get a message\n      // if they press Apply, but Done will allow them to leave.\n      if (!anySelected(document.SourceData.sources))\n      {\n         alert('");
      out.print(sb.getString("setuserdata.nosources"));
      out.write("');\n      }\n\n      // If sources are selected but no data, make sure they mean to\n      // clear the data for all selected sources.\n      else if ((document.SourceData.data.value == null) ||\n               (document.SourceData.data.value == \"\"))\n      {\n         if (confirm(\"");
      out.print(sb.getString("setuserdata.nodata"));
      out.write("\"))\n         {\n            document.SourceData.submit();\n         }\n      }\n      else\n      {\n         document.SourceData.submit();\n      }\n   }\n   else if (button == \"Done\")\n   {\n      document.SourceData.submit();\n   }\n   else\n   {\n   \t  return false;\n   }\n}\n</SCRIPT>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad='doInit()'>\n\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n");

   // Falls back to "PrinterDSA" when the session has no event type; a value that is present must
   // be a String or the cast throws.
   String eventType = "";
   if (session.getAttribute("CurAction.events.EventType") != null)
      eventType = (String)session.getAttribute("CurAction.events.EventType");
   else
      eventType = "PrinterDSA";

      // The two action buttons call doValidate with "Apply" or "Done", which is how the receiving
      // servlet learns which one was pressed.
      out.write("\n\n   <FORM NAME=\"SourceData\" METHOD=\"post\" ACTION=\"../servlet/messenger\"  onSubmit=\"return doValidate()\">\n      <INPUT TYPE=\"hidden\" NAME=\"UserDataHidden\" VALUE=\"\">\n\n      <TABLE WIDTH=\"90%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\n         <TR>\n            <TD WIDTH=\"15%\" VALIGN=\"top\">\n\n               <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" VSPACE=\"0\" HSPACE=\"0\">\n                 <TR>\n                    <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n                 </TR>\n                 <TR>\n                    <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doValidate(\"Apply\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(sb.getString("setuserdata.apply"));
      out.write("</B></NOBR></FONT></A></TD>\n                    <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                 </TR>\n                 <TR>\n                    <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n                 </TR>\n                 <TR>\n                    <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doValidate(\"Done\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(sb.getString("setuserdata.done"));
      out.write("</B></NOBR></FONT></A></TD>\n                    <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                 </TR>\n                 <TR>\n                    <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n                 </TR>\n                 <TR>\n                    <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n                 </TR>\n                 <TR>\n                    <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSetAll(document.SourceData.sources, true, \"");
      // The localized message goes straight into a JavaScript string, so doSetAll can alert it
      // when there are no checkboxes at all.
      out.print(sb.getString("setuserdata.selectMsg"));
      out.write("\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(sb.getString("setuserdata.selectall"));
      out.write("</B></NOBR></FONT></A></TD>\n                    <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                 </TR>\n                 <TR>\n                    <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n                 </TR>\n                 <TR>\n                    <TD BACKGROUND=\"../images/Button.gif\" ALIGN=\"left\" HEIGHT=\"18\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:doSetAll(document.SourceData.sources, false, \"");
      out.print(sb.getString("setuserdata.deselectMsg"));
      out.write("\")' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR>&nbsp;<B>");
      out.print(sb.getString("setuserdata.deselectall"));
      out.write("</B></NOBR></FONT></A></TD>\n                    <TD><IMG SRC=\"../images/EndCap.gif\" HEIGHT=\"18\"></TD>\n                 </TR>\n                 <TR>\n                    <TD COLSPAN=\"2\" HEIGHT=\"4\"></TD>\n                 </TR>\n                 <TR>\n                   <TD BACKGROUND=\"../images/BlockBody.gif\">&nbsp;</TD>\n                   <TD ROWSPAN=\"2\"><IMG SRC=\"../images/BlockEndCap.gif\"></TD>\n                 </TR>\n               </TABLE>\n            </TD>\n\n            <TD WIDTH=\"85%\" VALIGN=\"top\">\n");

               // The session must hold a non-null List here; a missing one raises
               // NullPointerException, which the catch block sends to exception.jsp.
               List sourceList = (List)session.getAttribute("Global.source.list");
               // The outer loop body runs at most once because the inner while drains the same
               // iterator: with 3 sources it enters once, writes 3 rows, then finds hasNext false,
               // so the heading and table appear once.
               for (Iterator iterSource = sourceList.iterator();
                    iterSource.hasNext();)
               {
      out.write("\n                  <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\">\n                     <TR>\n                        <TD>\n                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("setuserdata.header"));
      out.write("</FONT><P>\n                        </TD>\n                     </TR>\n\n                     <TR>\n                        <TD>\n                           <NOBR>\n                              <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("setuserdata.data.label"));
      out.write("</FONT>\n                              &nbsp;<A HREF='javascript:showPopup(\"popup_userdata_data.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A>\n                           </NOBR><BR>\n                           <INPUT TYPE=\"text\" NAME=\"data\" SIZE=\"80\" MAXLENGTH=\"80\"><P>\n                        </TD>\n                     </TR>\n\n                     <TR>\n                        <TD>\n                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("setuserdata.devices.label"));
      out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_userdata_devices.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A>\n\n                           <TABLE WIDTH=\"100%\" BORDER=\"1\" CELLSPACING=\"0\" CELLPADDING=\"3\">\n                              <TR BGCOLOR=\"336699\">\n                                 <TD WIDTH=\"40%\">\n                                    <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\" COLOR=\"#FFFFFF\"><b>");
      out.print(sb.getString("setuserdata.sourcelist.header.name"));
      out.write("</b></FONT>\n                                 </TD>\n                                 <TD WIDTH=\"20%\">\n                                    <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\" COLOR=\"#FFFFFF\"><b>");
      out.print(sb.getString("setuserdata.sourcelist.header.data"));
      out.write("</b></FONT>\n                                 </TD>\n                              </TR>\n");
 
                        while (iterSource.hasNext())
                        {
                           // Each element must be a MapElem whose value, name and userData
                           // children are StringElem; any other type throws ClassCastException.
                           MapElem currSource = (MapElem)iterSource.next();
                           String value = ((StringElem)currSource.getChild("value")).stringValue();
                           String name = ((StringElem)currSource.getChild("name")).stringValue();
                           String userData = ((StringElem)currSource.getChild("userData")).stringValue();
      // Every checkbox shares the name "sources", so the browser posts each ticked source value
      // under that one name, and the page script reaches them as a group.
      out.write("\n                                 <TR>\n                                    <TD WIDTH=\"60%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">\n                                       <INPUT TYPE=\"checkbox\" NAME=\"sources\" VALUE=\"");
      out.print(escapeHtml(value));
      out.write("\">");
      out.print(escapeHtml(name));
      out.write("</FONT>\n                                    </TD>\n\n                                    <TD WIDTH=\"40%\">\n");
                           // An empty userData gets a non-breaking space so the bordered cell
                           // still has content.
                           if (userData.equals(""))
                           {
      out.write("\n                                       <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">&nbsp;</FONT>\n");
                           }
                           else
                           {
      out.write("\n                                       <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
      // Stored user data is escaped like the name and value, since it came from earlier form
      // input.
      out.print(escapeHtml(userData));
      out.write("</FONT>\n");
                           }
      out.write("\n                                    </TD>\n                                 </TR>\n");
                        }
      out.write("\n                           </TABLE>\n\n");
               }
               // Exclusive with the table: an empty list means the loop never ran, so only this
               // message is written.
               if (sourceList.isEmpty())
               {
                  // No sources to list
      out.write("\n                           <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print(sb.getString("setuserdata.sourcelist.empty"));
      out.write("</FONT><br>\n");
               }
      // Closes the right-hand cell, the outer layout table, the form and the document in the order
      // they were opened.
      out.write("\n                     </TD>\n                  </TR>\n               </TABLE>\n\n            </TD>\n\n         </TR>\n      </TABLE>\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException is swallowed because it signals a deliberate stop; for anything else the
      // partly written page is discarded before the error page is shown.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // A zero buffer size means output may already have gone to the client, so there is nothing
        // to clear.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // handlePageException passes the Throwable to exception.jsp, the error page named when the
        // page context was created.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and failure alike, returning the page context and its writer to the
      // factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
