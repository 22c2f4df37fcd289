/*
 * Only add(Object) places an element by its position in the ordering.
 */
package com.dranotia.util;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Linked list kept in ascending order of the elements' text, ignoring case.
 */
public class SortedLinkedList extends LinkedList
{
  public static int compare(String a, String b, boolean ascending)
  {
    int result = a.compareToIgnoreCase(b);
    return ascending ? result : -result;
  }

  public boolean add(Object obj)
  {
    ListIterator iter = listIterator();

    while (iter.hasNext())
    {
      // This stops at the first strictly greater element, so equal elements keep insertion order:
      // adding "b" to [a, B, c] gives [a, B, b, c].
      if (compare(obj.toString(), iter.next().toString(), true) < 0)
      {
        // Steps back so that iter.add inserts before the larger element; if none is found, the
        // iterator is at the end and obj is appended.
        iter.previous();
        break;
      }
    }
    iter.add(obj);
    return true;
  }
}
