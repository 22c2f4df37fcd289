/*
 * Renders the event-selection step of a multi-step wizard as one HTML page with a form that posts
 * back to the messenger servlet. All state comes from the HTTP session: a StringBean supplies
 * localized strings and the charset, and attributes under the "CurAction.events." prefix supply
 * the sort criteria, categories, available events and already-selected events. The page writes its
 * head, shared script helpers and a banner from two included pages, then its own script, form and
 * two list boxes. Client-side script records each button press in a hidden field and resubmits the
 * whole form, so the server rebuilds the page from the posted values on every change.
 */
package LorraVio;

import FenmeDex.StringBean;

import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class wizEvents_jsp extends HttpJspBase
    implements JspSourceDependent {

    StringBean sb;

    /**
     * Holds the paths of the two included pages that this page's output inlines; filled once in
     * the static block below.
     */
    private static java.util.List _jspx_dependants;

    static {
        _jspx_dependants = new java.util.ArrayList(2);
        _jspx_dependants.add("/commoncode.jsp");
        _jspx_dependants.add("/header.jsp");
    }

    /**
     * Returns the shared static list of included pages, so the container can tell which other
     * pages this one depends on.
     */
    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Builds the full response for one request. It reads the session attributes listed in the
     * overview and writes HTML in document order, so the order of the write and print calls below
     * is the page layout. Any failure is routed to the page context's error handling, and the page
     * context is always released in the finally block.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        Object page = this;
        JspWriter _jspx_out = null;

        try {
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html");
            // The arguments are: no error page URL, a session is required, an 8192-character
            // output buffer, and autoflush on. The buffer lets the content type be changed further
            // down before anything reaches the client.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                    null, true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            // The session must exist here, because every string and list below is read from its
            // attributes.
            session = pageContext.getSession();
            _jspx_out = pageContext.getOut();

            // Comment block and document head of this page. The next write is the text of the
            // included commoncode.jsp, which supplies the shared script helpers.
            _jspx_out.write("<!--\nFile: wizEvents.jsp\n\nCopyright (c) 1999 Example Corp.\nAll Rights Reserved.\n-->\n\n\n\n\n\n<HTML>\n<HEAD>\n");
            _jspx_out.write("<!--\r\nFile: commoncode.jsp\r\n\r\nCopyright (c) 2000 Example Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n\r\n\r\n");
            _jspx_out.write("\r\n\r\n");

            // The session attribute "StringBean" is the single source of localized labels, URLs
            // and the charset for everything printed below.
            StringBean sb = (StringBean) session.getAttribute("StringBean");

            // If no StringBean in the session, then this is the first run through; create
            // StringBean with request Locale (invoke from request) to set correct language
            if (sb == null) {
                // A bean created here serves only this request; nothing in this method stores it
                // back into the session.
                sb = new StringBean(request.getLocale());
            }

            _jspx_out.write("\r\n\r\n");

            // Make sure the response header includes the correct charset for this language.
            response.setContentType("text/html; charset=" + sb.getString("charset"));

            // Shared script helpers. launchUG opens the help URL from the bundle, and showPopup
            // appends a page name to the popup base URL. For example,
            // showPopup("popup_events_select.html") opens the base URL followed by that file name
            // in a 300 by 300 window.
            _jspx_out.write("\r\n\r\n<SCRIPT LANGUAGE=\"JavaScript\">\r\nfunction launchUG()\r\n{\r\n   window.open('");
            _jspx_out.print(sb.getString("do_not_translate.url.help"));
            _jspx_out.write("', \"UserGuide\");\r\n}\r\n\r\nfunction showPopup(name)\r\n{\r\n   windowName = window.open('");
            _jspx_out.print(sb.getString("do_not_translate.url.popup.base"));
            // Remaining shared helpers: a select-all toggle, a selection check that also handles a
            // single checkbox with no length, numeric checks and trim. These are followed by
            // rollover handlers that swap the wizard button images.
            _jspx_out.write("'+name, \"PopupHelp\", \"width=300,height=300,scrollbars=yes\");\r\n}\r\n\r\nfunction changeColor(obj, color)\r\n{\r\n   var NS4 = document.layers;\r\n   if (!NS4)\r\n   {\r\n      obj.style.color = color;\r\n   }\r\n}\r\n\r\nfunction doSetAll(opt, bSet, sMsg)\r\n{\r\n   if (opt == null)\r\n   {\r\n      alert(sMsg);\r\n   }\r\n   else if (opt.length == null)\r\n   {\r\n      opt.checked = bSet;\r\n   }\r\n   else\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         opt[intLoop].checked = bSet;\r\n      }\r\n   }\r\n}\r\n\r\nfunction anySelected(opt)\r\n{\r\n   var selected = false;\r\n   if (opt) // Make sure the selection exists (won't on empty list)\r\n   {\r\n      for (var intLoop = 0; intLoop < opt.length; intLoop++)\r\n      {\r\n         if (opt[intLoop].checked)\r\n         {\r\n            selected = true;\r\n         }\r\n      }\r\n      if ((!selected) && (opt.length == null))\r\n      {\r\n         selected = opt.checked;\r\n      }\r\n   }\r\n   return selected;\r\n}\r\n\r\nfunction checkLength(what, length, sMsg)\r\n{\r\n   if (what.length > length)\r\n   {\r\n      alert(sMsg);\r\n");
            _jspx_out.write("      return false;\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction checkNumeric(what, sMsg)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         bReturn = false;\r\n         alert(sMsg);\r\n         what.focus()\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction isNumeric(what)\r\n{\r\n   value = what.value;\r\n\r\n   digits=\"0123456789\";\r\n   for (i=0; i<value.length; i++)\r\n   {\r\n      if (digits.indexOf(value.charAt(i)) < 0)\r\n      {\r\n         return false;\r\n      }\r\n   }\r\n   return true;\r\n}\r\n\r\nfunction trim(str) \r\n{ \r\n    // trim leading spaces \r\n    while (str.substring(0,1) == ' ') \r\n        str = str.substring(1, str.length);\r\n\r\n    // trim trailing spaces \r\n    while (str.substring(str.length-1,str.length) == ' ')\r\n        str = str.substring(0, str.length-1);\r\n\r\n   return str;\r\n} \r\n\r\nfunction backOver(image)\r\n{\r\n   image.src=\"../images/WizBackOver.gif\";\r\n}\r\n\r\nfunction backOut(image)\r\n{\r\n   image.src=\"../images/WizBack.gif\";\r\n");
            _jspx_out.write("}\r\n\r\nfunction nextOver(image)\r\n{\r\n   image.src=\"../images/WizNextOver.gif\";\r\n}\r\n\r\nfunction nextOut(image)\r\n{\r\n   image.src=\"../images/WizNext.gif\";\r\n}\r\n\r\nfunction cancelOver(image)\r\n{\r\n   image.src=\"../images/WizCancelOver.gif\";\r\n}\r\n\r\nfunction cancelOut(image)\r\n{\r\n   image.src=\"../images/WizCancel.gif\";\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n");

            _jspx_out.write("\r\n\r\n");
            _jspx_out.write('\n');

            // A non-null action name in the session changes the banner layout of the included
            // header below.
            String sCurrentAction = (String) session.getAttribute("CurAction.desc.name");

            // Start of the included header.jsp text: the logo and menu bar table that the help
            // link and optional action title are placed into.
            _jspx_out.write("<!--\r\nFile: header.jsp\r\n\r\nBuildPath =\r\n\r\nCopyright (c) 1999 Example Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n<TABLE WIDTH=\"90%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n  <TR>\r\n    <TD WIDTH=\"1%\" VALIGN=\"top\"><IMG SRC=\"../images/Logo.gif\" NAME=\"logo\" BORDER=\"0\" VSPACE=\"0\" HSPACE=\"0\"></TD>\r\n    <TD WIDTH=99%>\r\n       <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n          <TR>\r\n             <TD><IMG SRC=\"../images/Top.gif\" VSPACE=\"0\" HSPACE=\"0\" BORDER=\"0\"></TD>\r\n          </TR>\r\n          <TR>\r\n             <TD>\r\n                <TABLE WIDTH=\"100%\" BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\">\r\n                   <TR>\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuBegin.gif\" ></TD>\r\n");

            // With an action name, the menu row is split 1% + 29% help link + 69% centered action
            // name + 1% fade image = 100%. Without one, the help link cell takes 98% so the row
            // still totals 100%.
            if (sCurrentAction != null) {


                _jspx_out.write("\r\n                      <TD WIDTH=\"29%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
                // Help label is printed from the bundle; the link itself calls launchUG defined in
                // the shared script.
                _jspx_out.print(sb.getString("main.button.help"));
                _jspx_out.write("</B></NOBR></FONT></A></TD>\r\n                      <TD WIDTH=\"69%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"center\" VALIGN=\"bottom\" BORDER=\"0\"><FONT SIZE=\"2\" COLOR=\"white\" FACE=\"Helvetica,Verdana,Arial\"><B>");
                _jspx_out.print(sCurrentAction);
                _jspx_out.write("</B></FONT></TD>\r\n");
            } else {

                _jspx_out.write("\r\n                      <TD WIDTH=\"98%\" BACKGROUND=\"../images/MenuBody.gif\" ALIGN=\"left\" VALIGN=\"bottom\" BORDER=\"0\"><A STYLE=\"text-decoration: none; color: #FFFFFF\" HREF='javascript:launchUG()' onMouseOver='changeColor(this, \"#FA9D20\")' onMouseOut='changeColor(this, \"white\")'><FONT SIZE=\"2\" FACE=\"Helvetica,Verdana,Arial\"><NOBR><B>");
                _jspx_out.print(sb.getString("main.button.help"));
                _jspx_out.write("</B></NOBR></FONT></A></TD>\r\n");
            }

            _jspx_out.write("\r\n                      <TD WIDTH=\"1%\"><IMG SRC=\"../images/MenuFade.gif\" ></TD>\r\n                   </TR>\r\n                </TABLE>\r\n             </TD>\r\n          </TR>\r\n       </TABLE>\r\n    </TD>\r\n  </TR>\r\n</TABLE>\r\n\r\n<STYLE>\r\n   TEXTAREA {font-family:helvetica; font-size:10pt;}\r\n</STYLE>\r\n\r\n");
            _jspx_out.write("\r\n\r\n");
            // Repeats the response charset in a META tag so the browser sees it inside the
            // document as well as in the header.
            _jspx_out.write("\n<META content=\"text/html; charset=");
            _jspx_out.print(sb.getString("charset"));
            // Page script. The add functions set EventsAdded and the remove functions fill
            // EventsDeleted with a comma-separated list of option indexes; with options 0 and 2
            // selected it becomes "0,2". Every action ends in postIt, so the server learns which
            // button was pressed from whichever hidden field is non-empty.
            _jspx_out.write("\">\n\n<script language=\"JavaScript\">\n\n// Add (checking for duplicates and overlaps) any selected events to the\n// SelectedEvents box\nfunction addSelectedEvents()\n{\n   document.SelectEvents.EventsAdded.value = \"eventsAdded\";\n   postIt();\n}\n\n// Add (checking for duplicates and overlaps) all events in the Events box\n// to the SelectedEvents box\nfunction addAllEvents()\n{\n   var numEvents = document.SelectEvents.Events.length;\n   for (i=0; i<numEvents; i++)\n   {\n      document.SelectEvents.Events.options[i].selected = true;\n   }\n\n   document.SelectEvents.EventsAdded.value = \"eventsAdded\";\n   postIt();\n}\n\n// Remove all selected events from the SelectedEvents box.\nfunction removeSelectedEvents()\n{\n   // Create a comma-separated list of the indexes of the events to remove\n   // and repost from data.\n\n   var numSelEvents = document.SelectEvents.SelectedEvents.length;\n\n   for (i=0; i<numSelEvents; i++)\n   {\n      if (document.SelectEvents.SelectedEvents.options[i].selected)\n      {\n         if (document.SelectEvents.EventsDeleted.value != \"\")\n");
            _jspx_out.write("         {\n            document.SelectEvents.EventsDeleted.value += \",\";\n         }\n         document.SelectEvents.EventsDeleted.value += i;\n      }\n   }\n\n   if (document.SelectEvents.EventsDeleted.value != \"\")\n   {\n      postIt();\n   }\n}\n\n// Remove all events from the SelectedEvents box.\nfunction removeAllEvents()\n{\n   // Create a comma-separated list of the indexes of the events to remove\n   // and repost from data.\n\n   var numSelEvents = document.SelectEvents.SelectedEvents.length;\n\n   for (i=0; i<numSelEvents; i++)\n   {\n      if (document.SelectEvents.EventsDeleted.value != \"\")\n      {\n         document.SelectEvents.EventsDeleted.value += \",\";\n      }\n      document.SelectEvents.EventsDeleted.value += i;\n   }\n\n   postIt();\n}\n\nfunction clearHidden()\n{\n   document.SelectEvents.EventsChanged.value = \"\";\n   document.SelectEvents.EventsAdded.value = \"\";\n   document.SelectEvents.EventsDeleted.value = \"\";\n   document.SelectEvents.EventsBack.value = \"\";\n   document.SelectEvents.EventsNext.value = \"\";\n}\n\nfunction onChangeSourceType()\n");
            // onNext posts only if SelectedEvents has more than one option, or has exactly one
            // that is not the placeholder value. A list holding only the placeholder clears
            // EventsNext again and shows the localized no-selection message instead.
            _jspx_out.write("{\n   document.SelectEvents.EventsChanged.value = \"changeSourceType\";\n   postIt();\n}\n\nfunction onChangeSortedBy()\n{\n   document.SelectEvents.EventsChanged.value = \"changeSortedBy\";\n   postIt();\n}\n\nfunction onChangeCategory()\n{\n   document.SelectEvents.EventsChanged.value = \"changeCategory\";\n   postIt();\n}\n\nfunction onBack()\n{\n   document.SelectEvents.EventsBack.value = \"EventsBack\";\n   postIt();\n}\n\nfunction onNext()\n{\n   document.SelectEvents.EventsNext.value = \"EventsNext\";\n\n   // Make sure the user has selected something.\n   var numSelEvents = document.SelectEvents.SelectedEvents.length;\n\n   if ((numSelEvents > 1) ||\n       (numSelEvents == 1 && document.SelectEvents.SelectedEvents.options[0].value != \"wizevents.selectedevents.placeholder\"))\n   {\n      postIt();\n   }\n   else\n   {\n      document.SelectEvents.EventsNext.value = \"\";\n      alert('");
            // The message is placed inside single quotes in the script, so the bundle text appears
            // verbatim as a JavaScript string literal.
            _jspx_out.print(sb.getString("wizevents.error.noneselected"));
            // postIt marks every option in SelectedEvents as selected before submitting, because a
            // multiple select posts only its selected options. This is how the full chosen list is
            // sent back each time.
            _jspx_out.write("');\n   }\n}\n\nfunction onCancel()\n{\n   document.SelectEvents.EventsCancel.value = \"EventsCancel\";\n   postIt();\n}\n\n// Post the contents of the form so we can resynch the page\nfunction postIt()\n{\n   var numSelEvents = document.SelectEvents.SelectedEvents.length;\n   for (i=0; i<numSelEvents; i++)\n   {\n      document.SelectEvents.SelectedEvents.options[i].selected = true;\n   }\n   document.SelectEvents.submit();\n}\n\nfunction addOver(image)\n{\n   image.src=\"../images/1Arrow_down.gif\";\n}\n\nfunction addOut(image)\n{\n   image.src=\"../images/1Arrow.gif\";\n}\n\nfunction addAllOver(image)\n{\n   image.src=\"../images/2Arrow_down.gif\";\n}\n\nfunction addAllOut(image)\n{\n   image.src=\"../images/2Arrow.gif\";\n}\n\nfunction removeOver(image)\n{\n   image.src=\"../images/1x_down.gif\";\n}\n\nfunction removeOut(image)\n{\n   image.src=\"../images/1x.gif\";\n}\n\nfunction removeAllOver(image)\n{\n   image.src=\"../images/2x_down.gif\";\n}\n\nfunction removeAllOut(image)\n{\n   image.src=\"../images/2x.gif\";\n}\n</script>\n\n<TITLE>");
            _jspx_out.print(sb.getString("wizevents.title"));
            // The form posts to ../servlet/messenger with six hidden action fields. clearHidden
            // runs on load and resets EventsChanged, EventsAdded, EventsDeleted, EventsBack and
            // EventsNext, so values from the previous post are not sent again.
            _jspx_out.write("</TITLE>\n\n</HEAD>\n\n<BODY BGCOLOR=\"white\" onLoad=clearHidden()>\n<FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">\n\n   <FORM NAME=\"SelectEvents\" METHOD=\"post\" ACTION=\"../servlet/messenger\">\n      <INPUT TYPE=\"hidden\" NAME=\"EventsChanged\" VALUE=\"\">\n      <INPUT TYPE=\"hidden\" NAME=\"EventsAdded\" VALUE=\"\">\n      <INPUT TYPE=\"hidden\" NAME=\"EventsDeleted\" VALUE=\"\">\n      <INPUT TYPE=\"hidden\" NAME=\"EventsBack\" VALUE=\"\">\n      <INPUT TYPE=\"hidden\" NAME=\"EventsNext\" VALUE=\"\">\n      <INPUT TYPE=\"hidden\" NAME=\"EventsCancel\" VALUE=\"\">\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:onBack()' onMouseOver='backOver(document.SelectEvents.wizBack)' onMouseOut='backOut(document.SelectEvents.wizBack)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack\" ALT=\"");
            // Top row of Back, Next and Cancel buttons; their ALT texts come from the bundle keys
            // shared by the wizard pages.
            _jspx_out.print(sb.getString("wizshare.buttons.back"));
            _jspx_out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:onNext()' onMouseOver='nextOver(document.SelectEvents.wizNext)' onMouseOut='nextOut(document.SelectEvents.wizNext)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext\" ALT=\"");
            _jspx_out.print(sb.getString("wizshare.buttons.next"));
            _jspx_out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:onCancel()' onMouseOver='cancelOver(document.SelectEvents.wizCancel)' onMouseOut='cancelOut(document.SelectEvents.wizCancel)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel\" ALT=\"");
            _jspx_out.print(sb.getString("wizshare.buttons.cancel"));
            _jspx_out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n      <TABLE WIDTH=\"60%\">\n         <TR WIDTH=\"100%\" VALIGN=\"top\">\n            <TD>\n               <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
            _jspx_out.print(sb.getString("wizevents.header"));
            // Header and help text of this step; the chiclet image opens the popup page for event
            // selection.
            _jspx_out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_events_select.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A></P>\n               <FONT SIZE=\"3\" FACE=\"Helvetica,Verdana,Arial\">");
            _jspx_out.print(sb.getString("wizevents.help"));
            _jspx_out.write("</FONT><P>\n\n               <TABLE BORDER=\"0\" CELLSPACING=\"0\" CELLPADDING=\"0\" BORDERCOLOR=\"00000000\" >\n                  <TR>\n                     <TD COLSPAN=\"2\">\n");

            String SortedBy = "";
            String Categories = "";
            String SelectedEvents = "";

            //
            // Show the sort criteria only if there is more than one
            //
            String EventType = (String) session.getAttribute("CurAction.events.EventType");
            // The criteria list must be present in the session before this page runs, since size()
            // is called on it directly.
            java.util.List EventCriteria = (java.util.List) session.getAttribute("CurAction.events.EventCriteria");
            int iSizeCriteria = EventCriteria.size();

            // Current sort criterion. It must be non-null when there is more than one criterion,
            // because it is compared with equals in the loop below.
            String Sortedby = (String) session.getAttribute("CurAction.events.SortedBy");
            // With two or more criteria the user gets a drop-down. With zero or one, a hidden
            // SortedBy field still posts the current value, so the server receives SortedBy either
            // way.
            if (iSizeCriteria > 1) {
                Iterator critPairs = EventCriteria.iterator();


                _jspx_out.write("                         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
                _jspx_out.print(sb.getString("wizevents.sortedby"));
                _jspx_out.write("</FONT><br>\n                           <SELECT NAME=\"SortedBy\" SIZE=\"1\" onChange=\"onChangeCategory()\">\n");

                while (critPairs.hasNext()) {
                    // Each criterion is a Hashtable whose "value" entry becomes the option value
                    // and whose "text" entry becomes the visible label.
                    Hashtable critPair = (Hashtable) critPairs.next();
                    String key = (String) critPair.get("value");
                    String val = (String) critPair.get("text");

                    // Marks the option matching the session's current criterion as SELECTED, so
                    // the drop-down reopens on the user's last choice after each repost.
                    if (Sortedby.equals(key)) {

                        _jspx_out.write("\n                              <OPTION SELECTED VALUE=\"");
                        _jspx_out.print(key);
                        _jspx_out.write('"');
                        _jspx_out.write('>');
                        _jspx_out.print(val);
                        _jspx_out.write('\n');
                    } else {

                        _jspx_out.write("\n                              <OPTION VALUE=\"");
                        _jspx_out.print(key);
                        _jspx_out.write('"');
                        _jspx_out.write('>');
                        _jspx_out.print(val);
                        _jspx_out.write('\n');

                    }
                }

                _jspx_out.write("\n\n                        </SELECT>&nbsp;<A HREF='javascript:showPopup(\"popup_events_category.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><P>\n");
            } else {

                _jspx_out.write("\n                           <INPUT TYPE=\"hidden\" NAME=\"SortedBy\" VALUE=\"");
                // Single-criterion case: the value is passed through unchanged in the hidden
                // field.
                _jspx_out.print(Sortedby);
                _jspx_out.write("\">\n");
            }

            //
            // Get the categories for the selected event source
            //
            java.util.List CategoriesList = (java.util.List) session.getAttribute("CurAction.events.Categories");
            // The categories list must also be present in the session, since size() is called on
            // it directly.
            int iSize = CategoriesList.size();

            // Current category, compared with equals below whenever the list has more than one
            // entry, so it must then be non-null.
            String curCategory = (String) session.getAttribute("CurAction.events.Category");
            // Same rule as the criteria: the drop-down appears only for two or more categories,
            // and otherwise a hidden Categories field carries the current value.
            if (iSize > 1) {
                Iterator it = CategoriesList.iterator();

                _jspx_out.write("                         <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
                _jspx_out.print(sb.getString("wizevents.categories"));
                _jspx_out.write("</FONT><br>\n                           <SELECT NAME=\"Categories\" SIZE=\"1\" onChange=\"onChangeCategory()\">\n");

                // Add the All category
                String key = Sortedby + ".All";
                // The synthetic "All" entry is keyed by the current sort criterion. With Sortedby
                // "Source", the option value is "Source.All" and its label is looked up under
                // "wizevents.category.Source.All".
                String val = sb.getString("wizevents.category." + key);

                // The "All" option is written first and is marked SELECTED when the current
                // category equals that key.
                if (curCategory.equals(key)) {

                    _jspx_out.write("\n                              <OPTION SELECTED VALUE=\"");
                    _jspx_out.print(key);
                    _jspx_out.write('"');
                    _jspx_out.write('>');
                    _jspx_out.print(val);
                    _jspx_out.write('\n');
                } else {

                    _jspx_out.write("\n                              <OPTION VALUE=\"");
                    _jspx_out.print(key);
                    _jspx_out.write('"');
                    _jspx_out.write('>');
                    _jspx_out.print(val);
                    _jspx_out.write('\n');

                }

                // Appends the real categories after "All", reusing key and val. The same
                // value/text Hashtable layout and SELECTED rule apply as for the criteria.
                while (it.hasNext()) {
                    // Display the categories for the selected event source
                    Hashtable keyValuePair = (Hashtable) it.next();
                    key = (String) keyValuePair.get("value");
                    val = (String) keyValuePair.get("text");

                    if (curCategory.equals(key)) {

                        _jspx_out.write("\n                                 <OPTION SELECTED VALUE=\"");
                        _jspx_out.print(key);
                        _jspx_out.write('"');
                        _jspx_out.write('>');
                        _jspx_out.print(val);
                        _jspx_out.write('\n');
                    } else {

                        _jspx_out.write("\n                                 <OPTION VALUE=\"");
                        _jspx_out.print(key);
                        _jspx_out.write('"');
                        _jspx_out.write('>');
                        _jspx_out.print(val);
                        _jspx_out.write('\n');

                    }
                }

                _jspx_out.write("\n                           </SELECT><P>\n");
            } else {

                _jspx_out.write("\n                           <INPUT TYPE=\"hidden\" NAME=\"Categories\" VALUE=\"");
                // Single-category case: the current category is posted unchanged in the hidden
                // field.
                _jspx_out.print(curCategory);
                _jspx_out.write("\">\n");
            }

            _jspx_out.write("\n                     </TD>\n\n                     <TD>\n                        &nbsp;&nbsp;&nbsp;&nbsp;\n                     </TD>\n\n                     <TD>\n                        &nbsp;&nbsp;&nbsp;&nbsp;\n                     </TD>\n\n                     <TD>\n                        &nbsp;&nbsp;&nbsp;&nbsp;\n                     </TD>\n\n                     <TD>\n                        &nbsp;&nbsp;&nbsp;&nbsp;\n                     </TD>\n\n                  </TR>\n\n                  <TR>\n                     <TD VALIGN=top>\n");

            // Events available in the current category; iterated below, so the list must be
            // present.
            java.util.List EventsList = (java.util.List) session.getAttribute("CurAction.events.Events");


            _jspx_out.write("                      <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
            _jspx_out.print(sb.getString("wizevents.events"));
            // The available-events box allows multiple selection; double-clicking it runs the same
            // add action as the single-arrow button.
            _jspx_out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_events_add.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><br>\n                        <SELECT MULTIPLE NAME=\"Events\" SIZE=\"11\" onDblClick='addSelectedEvents()'>\n");

            // The All category
            String tempKey = curCategory + ".All";
            String tempValue = sb.getString("wizevents.category." + tempKey);

            _jspx_out.write("                         <OPTION VALUE=\"");
            _jspx_out.print(tempKey);
            _jspx_out.write('"');
            _jspx_out.write('>');
            _jspx_out.print(tempValue);
            _jspx_out.write("\n\n");


            // Events of the current category
            Iterator it = EventsList.iterator();

            // One option per event, with the "value" entry as option value and "text" as label. No
            // option here is pre-selected.
            while (it.hasNext()) {
                Hashtable keyValuePair = (Hashtable) it.next();
                String key = (String) keyValuePair.get("value");
                String name = (String) keyValuePair.get("text");

                _jspx_out.write("                         <OPTION VALUE=\"");
                _jspx_out.print(key);
                _jspx_out.write('"');
                _jspx_out.write('>');
                _jspx_out.print(name);
                _jspx_out.write('\n');
            }

            // Single-arrow and double-arrow buttons run addSelectedEvents and addAllEvents.
            // addAllEvents first selects every option in the Events box, then posts.
            _jspx_out.write("\n                        </SELECT>&nbsp;&nbsp;&nbsp;&nbsp;\n                     </TD>\n\n                     <TD ALIGN=\"center\" VALIGN=\"center\">\n                        <A HREF='javascript:addSelectedEvents()' onMouseOver='addOver(document.SelectEvents.add)' onMouseOut='addOut(document.SelectEvents.add)'><IMG BORDER=\"0\" SRC=\"../images/1Arrow.gif\" NAME=\"add\" ALT=\"");
            _jspx_out.print(sb.getString("wizevents.alt.add"));
            _jspx_out.write("\"></A><P>\n                        <A HREF='javascript:addAllEvents()' onMouseOver='addAllOver(document.SelectEvents.addAll)' onMouseOut='addAllOut(document.SelectEvents.addAll)'><IMG BORDER=\"0\" SRC=\"../images/2Arrow.gif\" NAME=\"addAll\" ALT=\"");
            _jspx_out.print(sb.getString("wizevents.alt.addall"));
            _jspx_out.write("\"></A>\n                     </TD>\n\n                     <TD ALIGN=\"center\">\n                        &nbsp;&nbsp;&nbsp;&nbsp;\n                     </TD>\n\n                     <TD VALIGN=top>\n                        <!-- Selected Events -->\n                        <FONT SIZE=\"4\" FACE=\"Helvetica,Verdana,Arial\">");
            _jspx_out.print(sb.getString("wizevents.selectedevents"));
            // Double-clicking the selected-events box runs the same removal as the single-x
            // button.
            _jspx_out.write("</FONT>&nbsp;<A HREF='javascript:showPopup(\"popup_events_remove.html\")'><IMG BORDER=\"0\" SRC=\"../images/chiclet.gif\"></A><br>\n                        <SELECT MULTIPLE NAME=\"SelectedEvents\" SIZE=\"11\" onDblClick='javascript:removeSelectedEvents()'>\n");

            // The attribute must be a LinkedList or absent; any other List type fails this cast.
            // When it is absent the box is written empty.
            java.util.List SelectedEventsList = (java.util.LinkedList) session.getAttribute("CurAction.events.SelectedEventsList");

            if (SelectedEventsList != null) {
                it = SelectedEventsList.iterator();

                while (it.hasNext()) {
                    Hashtable keyValuePair = (Hashtable) it.next();
                    String key = (String) keyValuePair.get("value");
                    String val = (String) keyValuePair.get("text");

                    // Entries whose value contains "FolderAlerts" are shown as the localized
                    // placeholder option instead. The onNext script treats a list holding only
                    // that placeholder as an empty selection.
                    if (key.indexOf("FolderAlerts") == -1) {

                        _jspx_out.write("\n                                    <OPTION VALUE=\"");
                        _jspx_out.print(key);
                        _jspx_out.write('"');
                        _jspx_out.write('>');
                        _jspx_out.print(val);
                        _jspx_out.write('\n');
                    } else {

                        // The placeholder option value must stay equal to the literal that onNext
                        // compares against, or the no-selection check stops recognizing it.
                        _jspx_out.write("\n                                    <OPTION VALUE=\"wizevents.selectedevents.placeholder\">");
                        _jspx_out.print(sb.getString("wizevents.selectedevents.placeholder"));
                        _jspx_out.write('\n');
                    }
                }
            }


            // Remove buttons: removeSelectedEvents posts only when at least one index was
            // collected, while removeAllEvents always posts.
            _jspx_out.write("\n                        </SELECT>\n                     </TD>\n\n                     <TD>\n                        &nbsp;&nbsp;&nbsp;&nbsp;\n                     </TD>\n\n                     <TD ALIGN=\"center\" VALIGN=\"center\">\n                        <A HREF='javascript:removeSelectedEvents()' onMouseOver='removeOver(document.SelectEvents.remove)' onMouseOut='removeOut(document.SelectEvents.remove)'><IMG BORDER=\"0\" SRC=\"../images/1x.gif\" NAME=\"remove\" ALT=\"");
            _jspx_out.print(sb.getString("wizevents.alt.remove"));
            _jspx_out.write("\"></A><P>\n                        <A HREF='javascript:removeAllEvents()' onMouseOver='removeAllOver(document.SelectEvents.removeAll)' onMouseOut='removeAllOut(document.SelectEvents.removeAll)'><IMG BORDER=\"0\" SRC=\"../images/2x.gif\" NAME=\"removeAll\" ALT=\"");
            _jspx_out.print(sb.getString("wizevents.alt.removeall"));
            // Bottom row repeats the wizard buttons, but the images are named wizBack2, wizNext2
            // and wizCancel2. This lets each rollover handler swap its own image rather than the
            // top row's.
            _jspx_out.write("\"></A>\n                     </TD>\n                  </TR>\n               </TABLE>\n            </TD>\n         </TR>\n\n      </TABLE>\n\n      <IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:onBack()' onMouseOver='backOver(document.SelectEvents.wizBack2)' onMouseOut='backOut(document.SelectEvents.wizBack2)'><IMG BORDER=\"0\" SRC=\"../images/WizBack.gif\" NAME=\"wizBack2\" ALT=\"");
            _jspx_out.print(sb.getString("wizshare.buttons.back"));
            _jspx_out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:onNext()' onMouseOver='nextOver(document.SelectEvents.wizNext2)' onMouseOut='nextOut(document.SelectEvents.wizNext2)'><IMG BORDER=\"0\" SRC=\"../images/WizNext.gif\" NAME=\"wizNext2\" ALT=\"");
            _jspx_out.print(sb.getString("wizshare.buttons.next"));
            _jspx_out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizSpacer1.gif\"><A HREF='javascript:onCancel()' onMouseOver='cancelOver(document.SelectEvents.wizCancel2)' onMouseOut='cancelOut(document.SelectEvents.wizCancel2)'><IMG BORDER=\"0\" SRC=\"../images/WizCancel.gif\" NAME=\"wizCancel2\" ALT=\"");
            _jspx_out.print(sb.getString("wizshare.buttons.cancel"));
            _jspx_out.write("\"></A><IMG SRC=\"../images/WizSpacer1.gif\"><IMG SRC=\"../images/WizEndCap.gif\">\n\n   </FORM>\n\n</BODY>\n</HTML>\n\n");
            _jspx_out.write('\n');
            _jspx_out.write('\n');
        } catch (Throwable t) {
            // SkipPageException ends the page without error handling. Any other Throwable discards
            // output still in the buffer, so a half-written page is not sent, and is then handed
            // to the page context's error handling.
            if (!(t instanceof SkipPageException)) {
                JspWriter out = _jspx_out;
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(t);
            }
        } finally {
            // Releases the page context on every path, including after an exception, whenever the
            // factory was obtained.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
