package device.discovery.ipx;

import core.ElementIterator;
import core.ListElem;

import device.discovery.ProductionCompleteException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import util.Format;

/**
 * Set of address producers built from one include or exclude list; next() drains them one at a
 * time and contains() matches if any member matches.
 */
public final class CompositeIpxAddress implements IpxAddress {
  final private Set _addresses = new HashSet();

  /**
   * Each call yields the next address from one member; the member is dropped once it throws, so
   * every member is fully drained before another is picked, in HashSet order.
   */
  public String next() throws ProductionCompleteException {
    // Throw ProductionCompleteException if no addresses.
    if (_addresses.isEmpty()) {
      throw new ProductionCompleteException();
    }

    // Get any address from the set.
    IpxAddress address = (IpxAddress)_addresses.iterator().next();

    try {
      // Try to get the next address for this address.
      return address.next();
    }
    catch (ProductionCompleteException e) {
      // No more addresses for this address so remove it and try the next one.
      _addresses.remove(address);
      // Recursion depth is at most the number of members, since each call either returns or
      // removes one.
      return next();
    }
  }

  public boolean contains(String address) {
    Iterator iterator = _addresses.iterator();
    while (iterator.hasNext()) {
      IpxAddress substr = (IpxAddress)iterator.next();
      if (substr.contains(address)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Kind is chosen by shape: a '-' means a network range, otherwise length 8 is a network, 12 a
   * node and 21 is network:node (8 + ':' + 12). Any other length gives null and is dropped by the
   * caller.
   */
  private IpxAddress buildAddress(String address, boolean isExclude) {
    IpxAddress substr = null;

    if (isNetworkRange(address)) {
      substr = new NetworkRangeIpxAddress(address, isExclude);
    }
    else {
      // A malformed hex string of a matching length makes the constructor throw
      // NumberFormatException from Long.parseLong.
      switch (address.length()) {
      case 8:
        substr = new NetworkIpxAddress(address, isExclude);
        break;
      case 12:
        substr = new NodeIpxAddress(address, isExclude);
        break;
      case 21:
        substr = new NetworkNodeIpxAddress(address, isExclude);
        break;
      default:
        break;
      }
    }

    return substr;
  }

  private boolean isNetworkRange(String address) {
    // Just look for a - to determine if this is a range.
    return (address.indexOf('-') > -1);
  }

  /**
   * Every list item must have an "address" child; isExclude changes how network and node entries
   * match addresses of the other kind.
   */
  public CompositeIpxAddress(ListElem list, boolean isExclude) {
    ElementIterator iterator = list.iterator();
    while (iterator.hasNext()) {
      String listAddress = iterator.next().getChild("address").stringValue();
      // Each address item is an object instance, like NetworkIpxAddress or
      // NodeIpxAddress.
      IpxAddress address = buildAddress(listAddress, isExclude);
      // Entries with an unrecognised length are skipped silently.
      if (address != null) {
        _addresses.add(address);
      }
    }
  }

  // Broadcasts use a 4 byte network address, in hex.
  private final class NetworkIpxAddress implements IpxAddress {
    private boolean _done = false;
    private final long _networkAddress;
    private final boolean _isExclude;

    /**
     * Yields its single network exactly once, as 8 hex digits, e.g. 1A becomes "0000001a".
     */
    public String next() throws ProductionCompleteException {
      // Throw ProductionCompleteException if already called once.
      if (_done) {
        throw new ProductionCompleteException();
      }
      // Otherwise return the network address and set done.
      _done = true;
      return Format.pad(Long.toHexString(_networkAddress), '0', 8, true);
    }

    public boolean contains(String address) {
      // Network 0 in an include list matches every address.
      if (_networkAddress == 0 && !_isExclude) {
        return true;
      }

      // The input address has 8 hex digits if it is a network address.
      if (address.length() == 8) {
        return Long.parseLong(address, 16) == _networkAddress;
      }
      else if (address.length() == 12) {
        // A node address only matches a network address when including.
        return _isExclude ? false : true;
      }
      else if (address.length() == 21) {
        // Compares only the network part before ':' of a network:node address.
        return Long.parseLong(address.substring (0, address.indexOf(':')), 16) == _networkAddress;
      }

      return false;
    }

    public NetworkIpxAddress(String address, boolean isExclude) {
      this._networkAddress = Long.parseLong(address, 16);
      this._isExclude = isExclude;
    }
  }

  // Broadcasts use a 4 byte network address, in hex.
  private final class NetworkRangeIpxAddress implements IpxAddress {
    private boolean _done = false;
    private final long _startNetworkAddress;
    private final long _endNetworkAddress;
    private long _currentNetworkAddress;
    private final boolean _isExclude;

    /**
     * Yields start through end inclusive, one per call; e.g. "10-12" gives 00000010, 00000011,
     * 00000012.
     */
    public String next() throws ProductionCompleteException {
      // Throw ProductionCompleteException if the range is exhausted.
      if (_done) {
          throw new ProductionCompleteException();
      }
      // Otherwise return the network address.
      String networkAddress = Format.pad(Long.toHexString(_currentNetworkAddress), '0', 8, true);
      _currentNetworkAddress++;
      // If start is greater than end, start is still returned once before this becomes true.
      if (_currentNetworkAddress > _endNetworkAddress) {
        // Done when we get to the end address.
        _done = true;
      }
      return networkAddress;
    }

    /**
     * Range bounds are inclusive.
     */
    public boolean contains(String address) {
      if (address.length() == 8) {
        return (Long.parseLong(address, 16) >= _startNetworkAddress &&
                Long.parseLong(address, 16) <= _endNetworkAddress);
      }
      else if (address.length() == 12) {
        // A node address only matches a network range when including.
        return _isExclude ? false : true;
      }
      else if (address.length() == 21) {
        String networkAddress = address.substring(0, address.indexOf(':'));
        return (Long.parseLong(networkAddress, 16) >= _startNetworkAddress &&
                Long.parseLong(networkAddress, 16) <= _endNetworkAddress);
      }

      return false;
    }

    /**
     * Both ends are hex, split at the first '-'.
     */
    public NetworkRangeIpxAddress(String addressRange, boolean isExclude) {
      _startNetworkAddress = Long.parseLong(addressRange.substring(0, addressRange.indexOf('-')), 16);
      _endNetworkAddress = Long.parseLong(addressRange.substring(addressRange.indexOf('-') + 1), 16);
      _currentNetworkAddress = _startNetworkAddress;
      _isExclude = isExclude;
    }
  }

  // Broadcasts use a 6 byte node address, in hex.
  private final class NodeIpxAddress implements IpxAddress {
    private boolean _done = false;
    private final long _nodeAddress;
    private final boolean _isExclude;

    /**
     * Yields its single node exactly once, as 12 hex digits.
     */
    public String next() throws ProductionCompleteException {
      // Throw ProductionCompleteException if already called once.
      if (_done) {
        throw new ProductionCompleteException();
      }
      // Otherwise return the node address.
      _done = true;
      return Format.pad(Long.toHexString(_nodeAddress), '0', 12, true);
    }

    public boolean contains(String address) {
      if (address.length() == 8) {
        // A network address has no node part, so it matches only in an include list.
        return _isExclude ? false : true;
      }
      else if (address.length() == 12) {
        return Long.parseLong(address, 16) == _nodeAddress;
      }
      else if (address.length() == 21) {
        // Compares only the node part after ':'.
        return Long.parseLong(address.substring(address.indexOf(':') + 1), 16) == _nodeAddress;
      }

      return false;
    }

    public NodeIpxAddress(String address, boolean isExclude) {
      this._nodeAddress = Long.parseLong(address, 16);
      this._isExclude = isExclude;
    }
  }

  // Broadcasts use a 4 byte network address and a 6 byte node address, in hex.
  private final class NetworkNodeIpxAddress implements IpxAddress {
    private boolean _done = false;
    private final long _networkAddress;
    private final long _nodeAddress;
    private final boolean _isExclude;

    /**
     * Yields "nnnnnnnn:nnnnnnnnnnnn", the same 21-character form that buildAddress recognises.
     */
    public String next() throws ProductionCompleteException {
      // Throw ProductionCompleteException if already called once.
      if (_done) {
        throw new ProductionCompleteException();
      }
      // Otherwise return the network address and node address.
      _done = true;
      return ((new StringBuffer(Format.pad(Long.toHexString(_networkAddress), '0', 8, true))).
                append(':').
                append(Format.pad(Long.toHexString(_nodeAddress), '0', 12, true)).toString());
    }

    /**
     * Unlike the other kinds, this one matches a bare network or node address on that part alone,
     * whether including or excluding.
     */
    public boolean contains(String address) {
      if (address.length() == 8) {
        return Long.parseLong(address, 16) == _networkAddress;
      }
      else if (address.length() == 12) {
        return Long.parseLong(address, 16) == _nodeAddress;
      }
      else if (address.length() == 21) {
        long networkAddress = Long.parseLong(address.substring(0, address.indexOf(':')), 16);
        long nodeAddress = Long.parseLong(address.substring(address.indexOf(':') + 1), 16);
        return (networkAddress == _networkAddress && nodeAddress == _nodeAddress);
      }

      return false;
    }

    public NetworkNodeIpxAddress(String address, boolean isExclude) {
      this._networkAddress = Long.parseLong(address.substring(0, address.indexOf(':')), 16);
      this._nodeAddress = Long.parseLong(address.substring(address.indexOf(':') + 1), 16);
      this._isExclude = isExclude;
    }
  }
}
