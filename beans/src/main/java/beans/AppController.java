package beans;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;

public class AppController extends ActionServlet {

    /*
     * Overriden because we want to attempt to connect to the GraniteServer on startup,
     * which will allow the requireLogin attribute to be added to the application scope here
     * instead of the first time someone requests a jsp page.
     *
     */
    public void init() throws ServletException
    {
       super.init();
       // Stays null when the server cannot be reached, so the attribute is left unset and
       // CheckLogonTag asks again on the first page request.
       Boolean hasUsers = null;
       try {
          hasUsers = new Boolean(new LoginBean(new ServerBean()).hasUsers());
       }
       catch (ServerConnectionException ce) {
          System.out.println("AppController.init(): Could not connect to Granite to determine if users defined - will try again later.");
       } 
       catch (ServerOperationException ce) {
          System.out.println("AppController.init(): Error excecuting operation on Granite - will try again later.");
       }
       // Only a real answer is cached in application scope; a failed lookup must not be stored as
       // false, or login would be skipped for good.
       if (hasUsers != null) {
          getServletContext().setAttribute("requireLogin", hasUsers);
          System.out.println("requireLogin added: " + hasUsers);
       }
    }

}
