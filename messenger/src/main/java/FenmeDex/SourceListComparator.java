package FenmeDex;

import core.MapElem;
import core.StringElem;

import java.util.Comparator;

/**
 *  Compare the two names of the MapElems
 */
public class SourceListComparator implements Comparator 
{
    /**
     * Compare the named elements for SourceLists
     * 
     * @param obj1 the first object to be compared
     * @param obj2 the second object to be compared
     *
     */
    public int compare(Object obj1, Object obj2) 
    {
        // On any exception the result stays 0, so a broken element sorts as equal to everything.
        int result = 0;
        MapElem se1;
        MapElem se2;
        
        se1 = (MapElem)obj1;
        se2 = (MapElem)obj2;
        
        String name1 = "";
        String name2 = "";

        // A missing or non-StringElem "name" child is caught here and only printed. Because such
        // an element ties with everything, sort order around it is not consistent.
        try 
        {
           name1 = ((StringElem)se1.getChild("name")).stringValue();
           name2 = ((StringElem)se2.getChild("name")).stringValue();
           // Case is ignored, so "abc" and "ABC" tie and keep their relative order in a stable
           // sort.
           result = name1.compareToIgnoreCase(name2);
        }
        catch (Exception ex)
        {
           ex.printStackTrace();
        }
        return result;
    }

    /**
     * Never equal to another comparator
     */
    @Override
    public boolean equals(Object obj)
    {
        return false;
    }
}
