package device.discovery;

import java.util.HashSet;
import java.util.Set;

public final class ObjectPool {

  private int _objectCount = 0;
  private final int _minObjectCount, _maxObjectCount;

  private final ObjectPoolCreate _objectCreator;
  private final Set _usedObjects = new HashSet();
  private final Set _freeObjects = new HashSet();

  /**
   * Blocks until an object is free, creating new ones while under the maximum; a maximum of 0
   * never blocks.
   */
  public synchronized Object checkout() {
    while (_freeObjects.isEmpty()) {
      // Creation is counted, not the set size, so checked-out objects still count toward the
      // limit.
      if (_maxObjectCount != _objectCount || _maxObjectCount == 0) {
        // If we don't have enough objects, create more up to the maximum
        _freeObjects.add(_objectCreator.createObject());
        // _objectCount is used here instead of the set's size so the total
        // count of created objects doesn't exceed the max.
        _objectCount++;
      }
      else {
        try {
          // otherwise must wait.
          wait();
        }
        catch (InterruptedException e) {
          // Retry
        }
      }
    }
    Object result = _freeObjects.iterator().next();
    _freeObjects.remove(result);
    _usedObjects.add(result);
    return result;
  }

  /**
   * Returns null instead of blocking, but only when nothing is free; it never creates new objects.
   */
  public synchronized Object testAndCheckout() {
    if (_freeObjects.isEmpty()) {
      return null;  // no blocking by checking out.
    }
    return checkout();
  }
  
  public synchronized void checkin(Object o) {
    // Any object is accepted, including one never checked out from this pool.
    _usedObjects.remove(o);
    _freeObjects.add(o);
    // Wake up every thread waiting in checkout().
    notifyAll();
  }

  public synchronized String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(_usedObjects.size());
    buffer.append("/");
    buffer.append(_objectCount);
    buffer.append(" (used/total)");
    return buffer.toString();
  }

  /**
   * Will not create more than maxObjectCount objects; a maxObjectCount
   * of 0 means no limit.
   */
  public ObjectPool(int minObjectCount,
               int maxObjectCount,
               ObjectPoolCreate objectCreator) {
    _minObjectCount = minObjectCount;
    _maxObjectCount = maxObjectCount;
    _objectCreator = objectCreator;
  }
}
