/*
 * JSP tag that writes a pagination bar as HTML. The bar has First, Previous, Next and Last image
 * links with rollover scripts, then up to ten page numbers from the set holding the current page,
 * links to the neighbouring sets of ten, and the page total. It reads the total and current page
 * numbers from properties of a bean found through the page context. Every link points at linkPage
 * with a pageNo query parameter, and all markup is built in one buffer and printed in a single
 * write.
 */
package beans;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.util.RequestUtils;

public final class PageNumberLinksTag extends TagSupport 
{
   private String _linkPage;
   /**
    * Appended to each image name (First1, Previous1 and so on) so that two bars on one page each
    * address their own images in the rollover scripts.
    */
   private String _groupNo;
   private String _name;
   private String _pagesProp;
   private String _currPageProp;
   
   public PageNumberLinksTag() 
   {
	   _linkPage = "";
       _groupNo = "1";
	   // The default bean name is the key under which the Struts html form tag stores its bean, so
	   // inside a form the tag reads the form bean.
	   _name = "org.apache.struts.taglib.html.BEAN";
       _pagesProp = "totalPages";
       _currPageProp = "currentPageNo";
   }
   
   public String getLinkPage(){return _linkPage;}
   public void setLinkPage(String linkPage){_linkPage = linkPage;}

   public String getGroupNo(){return _groupNo;}
   public void setGroupNo(String groupNo){_groupNo = groupNo;}

   public String getName(){return _name;}
   public void setName(String name){_name = name;}

   public String getPagesProp(){ return _pagesProp;}
   public void setPagesProp(String pagesProp){_pagesProp = pagesProp;}

   public String getCurrPageProp(){ return _currPageProp;}
   public void setCurrPageProp(String currPageProp){ _currPageProp = currPageProp;}
   
   public int doStartTag() throws JspException 
   {
       final int setSize = 10;
       StringBuffer results = new StringBuffer();

       // A lookup with a null scope searches every scope. Each property must yield an Integer, or
       // the cast throws ClassCastException.
       final int totalPages = 
           ((Integer)RequestUtils.lookup(pageContext, _name, _pagesProp, null)).intValue(); 
       final int currentPageNo = 
           ((Integer)RequestUtils.lookup(pageContext, _name, _currPageProp, null)).intValue(); 
       // Gives the first page of the set of ten holding the current page: page 23 gives
       // (22/10)*10+1 = 21, and page 20 gives 11.
       final int firstInSet = ((currentPageNo-1) / setSize) * setSize + 1;

       results.append("<a href='" + _linkPage + 
            "?pageNo=1' style='text-decoration: none;' onmouseover='" +
            "javascript: document.images[\"First" + _groupNo + 
            "\"].src=\"./images/Firstover.gif\"';' onmouseout='" + 
            "javascript:document.images[\"First" + _groupNo + 
            "\"].src=\"./images/First.gif\";'>" +
            "<IMG BORDER='0' SRC='./images/First.gif' NAME='First" + 
            _groupNo + "' ALT='First'></a>&nbsp;&nbsp;");
       
       // On page 1 the Previous link still renders but points back to page 1, so the bar keeps the
       // same layout.
       if (currentPageNo > 1)
       {
           results.append("<a href='" + _linkPage + "?pageNo=" + 
               (currentPageNo-1) + "' style='text-decoration: none;' " +
               "onmouseover='javascript: document.images[\"Previous" + _groupNo + 
               "\"].src=\"./images/Previousover.gif\"';' onmouseout='" + 
               "javascript:document.images[\"Previous" + _groupNo + 
               "\"].src=\"./images/Previous.gif\";'><IMG BORDER='0' " +
               "SRC='./images/Previous.gif' NAME='Previous" + 
               _groupNo + "' ALT='Previous'></a>&nbsp;&nbsp;");           
       }
       else
       {
           results.append("<a href='" + _linkPage + "?pageNo=" + 
               currentPageNo + "' style='text-decoration: none;' " +
               "onmouseover='javascript: document.images[\"Previous" + _groupNo + 
               "\"].src=\"./images/Previousover.gif\"';' onmouseout='" + 
               "javascript:document.images[\"Previous" + _groupNo + 
               "\"].src=\"./images/Previous.gif\";'><IMG BORDER='0' " +
               "SRC='./images/Previous.gif' NAME='Previous" + 
               _groupNo + "' ALT='Previous'></a>&nbsp;&nbsp;");           
       }
       
       // On the last page the Next link points back to the current page instead of disappearing.
       if (currentPageNo < totalPages)
       {
           results.append("<a href='" + _linkPage + "?pageNo=" + 
               (currentPageNo+1) + "' style='text-decoration: none;' " + 
               "onmouseover='javascript: document.images[\"Next" + _groupNo + 
               "\"].src=\"./images/Nextover.gif\"';' onmouseout='" + 
               "javascript:document.images[\"Next" + _groupNo + 
               "\"].src=\"./images/Next.gif\";'><IMG BORDER='0' SRC='./images/Next.gif' " +
               "NAME='Next" + _groupNo + "' ALT='Next'></a>&nbsp;&nbsp;");
       }
       else
       {
           results.append("<a href='" + _linkPage + "?pageNo=" + 
               currentPageNo + "' style='text-decoration: none;' " + 
               "onmouseover='javascript: document.images[\"Next" + _groupNo + 
               "\"].src=\"./images/Nextover.gif\"';' onmouseout='" + 
               "javascript:document.images[\"Next" + _groupNo + 
               "\"].src=\"./images/Next.gif\";'><IMG BORDER='0' SRC='./images/Next.gif' " +
               "NAME='Next" + _groupNo + "' ALT='Next'></a>&nbsp;&nbsp;");
       }
       
       results.append("<a href=\"" + _linkPage + "?pageNo=" + totalPages + 
            "\" style=\"text-decoration: none;\" onmouseover=\"javascript: " +
            "document.images['Last" + _groupNo + "'].src='./images/Lastover.gif';\" " +
            "onmouseout=\"javascript:document.images['Last" + _groupNo + 
            "'].src='./images/Last.gif';\"><IMG BORDER=\"0\" SRC=\"./images/Last.gif\" " +
            "NAME=\"Last" + _groupNo + "\" ALT=\"Last\"></a>&nbsp;&nbsp;&nbsp;&nbsp;");
       
       results.append("<FONT SIZE='2' FACE='Helvetica,Verdana,Arial'>");
       
       if (firstInSet > 1)
       {
           // Gives the first page of the preceding set: from page 23, ((22/10)-1)*10+1 = 11,
           // labelled "11 - 20"; that set always lies before the current one.
           final int firstInPreviousSet = (((currentPageNo-1) / setSize) - 1) * 
               setSize + 1;
           final String previousSetStr = 
               Integer.toString(firstInPreviousSet) + " - " + 
               Integer.toString(firstInPreviousSet + setSize - 1);
           results.append("<a href='" + _linkPage + "?pageNo=" + 
               firstInPreviousSet + "'><I>" + previousSetStr + 
               "</I></a>&nbsp;&nbsp;&nbsp;&nbsp;");
       }
       
       int pageNo;
       // Stops at the end of the set or at the last page, so with 25 pages on page 23 it shows 21
       // to 25. The current page is bold text rather than a link.
       for (pageNo=firstInSet; pageNo < firstInSet + setSize && pageNo <= totalPages; pageNo++)
       {
           if (pageNo == currentPageNo)
           {
               results.append("<FONT SIZE=\"3\"><B>" + pageNo + "</B></FONT>");
           }   
           else
           {    
               results.append("<a href='" + _linkPage + "?pageNo=" + 
               pageNo + "'>" + pageNo + "</a>");
           }    
           results.append("&nbsp;&nbsp;");
       }
       
       // After the loop, pageNo is the first page not shown. With 45 pages on page 23 it is 31,
       // and the label covers min(45-31+1, 10) = 10 pages, giving "31 - 40"; with 35 pages the
       // label reads "31 - 35".
       if (pageNo < totalPages)
       {
           int firstInNextSet = firstInSet+setSize;
           int sizeNextSet = (totalPages - pageNo+1) < setSize ? 
               (totalPages - pageNo+1) : setSize;
           String nextSetStr = Integer.toString(firstInNextSet) + " - " + 
               Integer.toString(firstInNextSet+sizeNextSet-1);
           results.append("&nbsp;&nbsp;<a href='" + _linkPage + "?pageNo=" + 
               firstInNextSet + "'><I>" + nextSetStr + "</I></a>&nbsp;&nbsp;");
       }
       
       results.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;(Total Pages: " + 
             totalPages + ")");
       results.append("</FONT>");
       
       JspWriter writer = pageContext.getOut();
       try
       {
           writer.print(results.toString());
       } 
       catch(IOException e) 
       {
           // A write failure surfaces as a JspException carrying only the message text.
           throw new JspException("Error :"+e.getMessage());
       }
       return(EVAL_PAGE);
   }
   
   public int doEndTag()
   {
       return EVAL_PAGE;
   }
}
