package com.dranotia.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Map whose values are held softly, so the garbage collector may drop them when memory runs low; a
 * dropped value reads as null.
 */
public class SoftHashMap
{
  HashMap _map;

  public Object get(Object key)
  {
    SoftReference ref = (SoftReference)_map.get(key);
    Object value = ref == null ? null : ref.get();

    // Entries whose value was collected are dropped when read. A stored null value reads as null
    // and is removed the same way.
    if (ref != null && value == null)
      _map.remove(key);
    return value;
  }

  public Object put(Object key, Object value)
  {
    SoftReference old = (SoftReference)_map.put(key, new SoftReference(value));
    // The old value is returned only if it has not been collected yet; otherwise the result is
    // null.
    return old == null ? null : old.get();
  }

  public Object remove(Object key)
  {
    SoftReference old = (SoftReference)_map.remove(key);
    return old == null ? null : old.get();
  }

  public SoftHashMap(int size)
  {
    _map = new HashMap(size);
  }
}
