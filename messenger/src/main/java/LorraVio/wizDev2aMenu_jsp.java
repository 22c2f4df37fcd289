/*
 * Renders the HTML for a frame that lists the session's sources as checkboxes in a form posting to
 * the messenger servlet. Localized text comes from a StringBean taken from the session, or built
 * from the request locale when none is stored. A one-time notice appears when the session holds a
 * non-empty exceptions list, which is then removed. A checkbox starts checked when its source id
 * is in the session's array of selected ids, and a hidden field carries the number of rows
 * written. An empty source list yields a localized message instead of the table.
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

public final class wizDev2aMenu_jsp extends HttpJspBase
	implements JspSourceDependent {

  /**
   * The service method declares its own local sb, so each request reads that local and never this
   * field.
   */
  StringBean sb;

    /**
     * Pages this one includes; the only entry is the common page whose banner, scripts and
     * StringBean setup are written into the output below.
     */
    static private List _jspx_dependants;

    static {
	_jspx_dependants = new ArrayList(1);
	_jspx_dependants.add("/commoncode.jsp");
    }

    /**
     * Reports the included common page as a dependency by returning the shared static list itself,
     * not a copy.
     */
    public Object getDependants() {
	return _jspx_dependants;
    }

  /**
   * Writes the whole page in one pass: set up the page context, emit the head and shared scripts,
   * then the form body, and on any failure discard buffered output before handing the error to the
   * page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {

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
      // No error page, a session is required, and output is buffered in 8192 characters with
      // autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n<html>\r\n\r\n<head>\r\n\r\n");
      out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Example Vendor Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
      out.write("\r\n\r\n");
 // A bean built here from the request locale is used for this request only; the code never stores
 // it back into the session.
 StringBean sb = (StringBean)session.getAttribute("StringBean");
   if (sb == null) {
      sb = new StringBean(request.getLocale());
   }

      out.write("\r\n\r\n");
 // Replaces the plain type set before the page context was made, adding the charset string looked
 // up in the bean.
 response.setContentType("text/html; charset=" + sb.getString("charset"));

      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
      // The help URL is printed inside a single-quoted script literal, so the opened window gets
      // exactly the bundle's text.
      out.print( sb.getString("do_not_translate.url.help") );
      out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
      out.print( sb.getString("do_not_translate.url.popup.base") );
      // Shared helpers: doSetAll and anySelected handle a missing group, a single checkbox (no
      // length) and an array alike; checkNumeric and isNumeric accept only the digits 0 to 9, so
      // an empty value passes.
      out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
      out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
      out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");
      out.write("\r\n\r\n");
      // Both on load and on submit the DevicesHidden field in the header frame's DevHdr form is
      // emptied, so the posted checkbox values start from a blank hidden field.
      out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\n\r\nfunction clearHidden()\r\n{\r\n   parent.frames[\"header\"].document.DevHdr.DevicesHidden.value = \"\";\r\n}\r\n\r\n\r\nfunction doValidate()\r\n{\r\n   parent.frames[\"header\"].document.DevHdr.DevicesHidden.value = \"\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n</HEAD>\r\n\r\n<BODY bgcolor=\"#FFFFFF\" text=\"#000000\" onLoad=\"clearHidden()\">\r\n\r\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\r\n\r\n   <FORM NAME=\"Devices\" METHOD=\"post\" ACTION=\"../servlet/messenger\" onSubmit='return doValidate()'>\r\n      \r\n");

      ListElem exceptions = (ListElem)session.getAttribute("Global.source.exceptions");

      // The notice is shown only when the list exists and has at least one child; a null or empty
      // list writes nothing.
      if (exceptions != null && exceptions.getNumChildren() != 0) {
    
      out.write("\r\n         <FONT SIZE=\"4\" COLOR=\"BLUE\" FACE=\"Helvetica,Verdana,Arial\">");
      out.print( sb.getString("wizdevices.error.someexceptions") );
      out.write("</FONT><P>\r\n");

         // Removing the attribute after showing it means the notice appears once and not on the
         // next render.
         session.removeAttribute("Global.source.exceptions");
      }

      out.write("\r\n\r\n");

   // This will be a list of maps - 1 map per Source
   List sources = (List) session.getAttribute("Global.source.list");
   // Each element is cast to MapElem and must hold StringElem children named "value" and "name";
   // other element types fail the cast and end in the catch block.
   Iterator iter = sources.iterator();
   if (iter.hasNext()) {

      // Get the list of currently selected check boxes (if any)
      String[] selectedSources = (String[])session.getAttribute("CurAction.sources.SelectedSources");
   
      out.write("\r\n         <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"3\">\r\n\r\n");

      // Counts the rows written; with three sources the hidden field gets "3".
      int rowCount = 0;
      while (iter.hasNext()) {

         MapElem nextSource = (MapElem)iter.next();
         String sourceID = ((StringElem)nextSource.getChild("value")).stringValue();
         String sourceName = ((StringElem)nextSource.getChild("name")).stringValue();

         boolean selected = false;
         // A plain scan over the selected ids with no early exit; with selected {"3","7"} and
         // sourceID "7", the second pass sets selected, and a null array leaves every box
         // unchecked.
         if (selectedSources != null) {
            for (int i = 0; i < selectedSources.length; i++) {
               if (selectedSources[i].equals(sourceID)) {
                  selected = true;
               }
            }
         }

      out.write("\r\n               <TR>\r\n                  <TD WIDTH=\"100%\"><FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">\r\n");

         // The two branches differ only in the CHECKED attribute; id and name are printed as they
         // are, without escaping.
         if (selected == true) {

      out.write("\r\n                     <INPUT TYPE=\"checkbox\" CHECKED NAME=\"Devices\" VALUE=\"");
      out.print( sourceID );
      out.write("\"><IMG BORDER=\"0\" SRC=\"../images/printer.gif\">&nbsp;");
      out.print( sourceName );
      out.write("</FONT>\r\n");

         }
         else {

      out.write("\r\n                     <INPUT TYPE=\"checkbox\" NAME=\"Devices\" VALUE=\"");
      out.print( sourceID );
      out.write("\"><IMG BORDER=\"0\" SRC=\"../images/printer.gif\">&nbsp;");
      out.print( sourceName );
      out.write("</FONT>\r\n");
    
         }

      out.write("\r\n                  </TD>\r\n\r\n               </TR>\r\n");

         rowCount++;
      }
   
      // Written after the loop, inside the table, so it reports the final count of rows.
      out.write("\r\n            <INPUT TYPE=\"hidden\" NAME=\"rowCountHidden\" VALUE=\"");
      out.print( rowCount );
      out.write("\">\r\n         </TABLE>\r\n\r\n");

   }
   else {

      out.write("\r\n         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
      // Reached when the iterator has no first element, so no table and no row count field are
      // written.
      out.print( sb.getString("wizdevices.source.empty") );
      out.write("</FONT>\r\n");
    
   }

      out.write("\r\n      <P>\r\n\r\n   </FORM>\r\n\r\n</body>\r\n\r\n</html>\r\n\r\n");
    } catch (Throwable t) {
      // A skip signal ends the page quietly; any other throwable clears whatever is still buffered
      // so a half-built page is not sent with the error.
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on success and failure alike, returning the page context to the factory whenever the
      // factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
