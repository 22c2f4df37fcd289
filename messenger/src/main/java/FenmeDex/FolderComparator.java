package FenmeDex;

import core.MapElem;
import core.StringElem;

/**
 *  Comparator that takes MapElems that contain name="xxxx"
 *  When both names have the same text in front of a number at the same
 *  position, the numbers are compared by value, so 2.xxx comes before 10.xxx.
 *  If the numbers are equal, the rest of the names is compared the same way.
 *  A number directly followed by a letter is not treated as a number, and
 *  everything else is compared with the collator.
 */
class FolderComparator implements java.util.Comparator
{
   static java.text.Collator _collator;
   
   /**
    *  compare the two objects
    */
   public int compare(Object obj1, Object obj2)
   {
      MapElem el1 = (MapElem)obj1;
      MapElem el2 = (MapElem)obj2;

      // The cast needs a StringElem under "name". A missing child throws NullPointerException.
      return(compareFolders(((StringElem)el1.getChild("name")).stringValue(),
                            ((StringElem)el2.getChild("name")).stringValue()));
   }
   
   /**
    *  compare the two strings
    */
   int compareFolders(String folder1, String folder2)
   {
      int ret;
      char curChar1;
      char curChar2;
      int pos1;
      int end1;
      int end2;

      // find the first char in folder1 that might be a number 
      for (pos1=0; pos1<folder1.length(); pos1++)
      {
         // The scan uses one index for both strings, so numbers are compared only when they start
         // at the same position in each name.
         if (Character.isDigit(folder1.charAt(pos1)))
         {
            // if folder2 doesn't have a char that matches the 
            // numeric then drop out so we can do a string match
            // on the whole line
            if ((folder2.length()<=pos1) || 
                (!Character.isDigit(folder2.charAt(pos1))))
            {
               break;
            }

            // now we know that both are numeric at this point.  We need to 
            // compare the prefixes
            ret = _collator.compare(folder1.substring(0, pos1),
                                 folder2.substring(0, pos1));

            if (ret != 0)
            {
               return(ret);
            }
            
            // now we know strings are equal before the numeric.  
            // Find the end of the number in folder1
            curChar1 = folder1.charAt(pos1);
            // end1 stops at the first non-digit or at the length. Either way, substring(pos1,
            // end1) is exactly the digit run.
            for (end1=pos1+1; end1<folder1.length(); end1++)
            {
               curChar1 = folder1.charAt(end1);
               if (!Character.isDigit(curChar1))
               {
                  break;
               }
            }

            // a letter right after the digits means this is not a number
            if (Character.isLetter(curChar1))
            {
               break;
            }

            // Find the end of the number in folder2
            curChar2 = folder2.charAt(pos1);
            for (end2=pos1+1; end2<folder2.length(); end2++)
            {
               curChar2 = folder2.charAt(end2);
               if (!Character.isDigit(curChar2))
               {
                  break;
               }
            }

            // a letter right after the digits means this is not a number
            if (Character.isLetter(curChar2))
            {
               break;
            }

            // both numbers here
            ret = new java.math.BigInteger(folder1.substring(pos1, end1)).compareTo(
                  new java.math.BigInteger(folder2.substring(pos1, end2)));

            // if they have the same numeric, then compare the string values
            if (ret == 0)
            {
               // Set up the pointers to the next comparisons
               folder1 = (folder1.length()>end1 ? folder1.substring(end1,
                                                                    folder1.length()) : "");
               folder2 = (folder2.length()>end2 ? folder2.substring(end2,
                                                                    folder2.length()) : "");

               // call again to compare the rest of the string
               return(compareFolders(folder1, folder2));
            }

            // had the same prefix but not the same numeric, so we are done
            else
            {
               return(ret);
            }
         }
      }

      // no numbers to compare, so compare the whole strings with the collator
      return(_collator.compare(folder1, folder2));
   }

   /**
    *  never equal to another comparator
    */
   @Override
   public boolean equals(Object obj)
   {
      return(false);
   }
   
   /**
    * One shared collator for the default locale. Collator.compare is synchronized internally, so
    * concurrent sorts share it without corruption.
    */
   static
   {
      // we will need a collator
      _collator = java.text.Collator.getInstance();
   }
}
