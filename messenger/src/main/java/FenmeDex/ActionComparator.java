package FenmeDex;

import java.util.Hashtable;

/**
 *  Comparator that takes Hashtables that contain name="xxxx"
 */
class ActionComparator implements java.util.Comparator
{
   /**
    *  compare the two objects
    */
   public int compare(Object obj1, Object obj2)
   {
      // Elements must be Hashtables, or a ClassCastException is thrown during the sort.
      Hashtable ch1 = (Hashtable)obj1;
      Hashtable ch2 = (Hashtable)obj2;

      // The cast needs both entries to be Strings. A missing "name" throws NullPointerException on
      // the first table and on the second as well, since compareTo rejects null.
      return((String)ch1.get("name")).compareTo((String)ch2.get("name"));
   }

   /**
    *  never equal to another comparator
    */
   @Override
   public boolean equals(Object obj)
   {
      return(false);
   }
}
