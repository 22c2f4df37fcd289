package FenmeDex;

import java.util.Hashtable;

/**
 *  Comparator that takes Hashtables that contain text="xxxx"
 */
class ValTextComparator implements java.util.Comparator
{
   /**
    *  compare the two objects
    */
   public int compare(Object obj1, Object obj2)
   {
      // Elements must be Hashtables, or a ClassCastException is thrown during the sort.
      Hashtable ch1 = (Hashtable)obj1;
      Hashtable ch2 = (Hashtable)obj2;

      // Both tables need a String under "text". A missing entry throws NullPointerException.
      return((String)ch1.get("text")).compareTo((String)ch2.get("text"));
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
