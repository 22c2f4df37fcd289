package FenmeDex;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/** 
    This bean provides access to the locale dependent strings via properties.
*/
public class StringBean extends ResourceBundle
{                  
   private ResourceBundle _bundle = null;

   /**
    * Constructor
    */
    public StringBean(Locale locale)
    {
        // The bundle is loaded once, from "actionStrings" for the given locale. It throws
        // MissingResourceException if no bundle is found at all.
        _bundle = ResourceBundle.getBundle("actionStrings", locale);
    }

    /**
     * Find the key in our bundle, or return the key itself if it is missing
     */
    protected Object handleGetObject(String key) throws MissingResourceException
    {
       // A missing key returns the key text itself instead of throwing, so pages show the key
       // rather than failing.
       try
       {
          return(_bundle.getObject(key));
       }
       catch (MissingResourceException e)
       {
          return(key);
       }
    }
    
    /**
     * Get the current keys.
     */
    public Enumeration getKeys()
    {
       Vector vec = new Vector(100, 50);
       Object elem;
       Enumeration en;
       
       en = _bundle.getKeys();
       
       while (en.hasMoreElements())
       {
          elem = en.nextElement();
          // The duplicate check keeps each key once. The contains call is a linear search, so the
          // loop is quadratic in the key count.
          if (!vec.contains(elem))
          {
             vec.addElement(elem);
          }
       }
       return(vec.elements());
    }
}
