package device.discovery;

import com.dranotia.ctt.util.Convert;

/**
 * 
 * This class generates the IP addresses that make up an 
 * IP address network (address/netmask) or an address range (start-end).
 * next() throws a ProductionCompleteException when it is called and
 * _done is true.
 */
public class MultipleIpAddressProducer implements Stage, Address {
	private boolean _done = false;
	private Stage _nextStage;
	private String _readCommunityName;
	private String _writeCommunityName;
	private boolean _firstCallToNextAddress = true;
	
    private int _address;
    private int _netmask;
    private short[] _netmaskArray;  // e.g.: array { 1,1,1,1, 0,1,0,1, 0,0,1,0, 0,0,0,1 }
    private short[] _addressOffsetArray;  // e.g.: array { 1,1,1,0, 0,1,1,0, 0,0,0,0, 1,1,1,0 } in sync w/ netmaskArray
    private int _startAddress;
    private int _endAddress;

    /**
     * Initializes the _address, _netmask, or _startAddress and _endAddress
     * fields, along with _addressOffsetArray if needed.  All other private
     * fields should have been initialized in the constructor.
     */
    private void initializeAddressInfo(String addressSpec)
    {
      int slashIndex = addressSpec.indexOf("/");
      // A spec with neither "/" nor "-" marks the producer done, and the first next() throws
      // ProductionCompleteException.
      if (-1 == slashIndex) {
        int dashIndex = addressSpec.indexOf("-");
        if (-1 == dashIndex) {
          _done = true;
          return;
        }
        _startAddress = Convert.stringAddressToInt(addressSpec.substring(0, dashIndex));
        _endAddress = Convert.stringAddressToInt(addressSpec.substring(dashIndex + 1));
      }
      else {
        _address = 
          Convert.stringAddressToInt(addressSpec.substring(0, slashIndex));
        String mask = addressSpec.substring(slashIndex + 1);
        try {
          // The mask may be a prefix length such as 24 or a dotted netmask; a non-numeric or
          // out-of-range value falls through to dotted parsing.
          int netmaskBits = Integer.parseInt(mask);
          if ((netmaskBits < 0) || (32 < netmaskBits)) {
            throw new NumberFormatException();
          }
          else if (0 == netmaskBits) {
            _netmask = 0;
          }
          else {
            // For example 24 bits gives 0xFFFFFFFF << 8 = 0xFFFFFF00. A zero prefix is handled
            // separately because Java masks a shift of 32 to 0, which would give a full mask.
            _netmask = 0xFFFFFFFF << (32 - netmaskBits);
          }
        }
        catch (NumberFormatException nfe) {
          _netmask = Convert.stringAddressToInt(mask);
        }
        _startAddress = _address & _netmask;
        _netmaskArray = createAndInitializeShortArray(_netmask);
      }
      // Note: If there is no netmask, i.e. we have a subset of the address
      // space, the _netmaskArray stays null.  In that case, only the
      // _endAddress, _startAddress, and _addressOffsetArray fields will be used.
      if (!_done) {
        _addressOffsetArray = createAndInitializeShortArray(0);
        if (null == _netmaskArray) {
        }
      }
    }


	/**
	 * stop: This method sets the _done flag here and passes the stop
	   along to the next stage.
	*/

	public void stop()
	  { 
		_done = true;
		_nextStage.stop();
	  }

	/**
	 * next: hands the next usable address to the visitor and forwards it
	   to the next stage.
	*/

	public void next(Visitor visitor) throws ProductionCompleteException
	{
	  if (_done)
	  {
		throw new ProductionCompleteException();
	  }
	  int address;
	  while (true) {
		try {
			address = nextAddress();
		}
		catch (ProductionCompleteException pce) {
		  _done = true;
		  // Recursing with _done set throws ProductionCompleteException to the caller.
		  next(visitor);  // throws ProductionCompleteException now that _done is set
		  return;
		}
		// Addresses whose host part is all zeros or all ones under the visitor's netmask are
		// skipped.
		if (skipAddress(address, visitor.getNetMask())) { continue; }
		else                                            { break; }
	  }
	  visitor.setHostAddress(Convert.intAddressToString(address));
	  visitor.setReadCommunityName(_readCommunityName, 0);
	  visitor.setWriteCommunityName(_writeCommunityName, 0);
	  visitor.resetTries();
	  _nextStage.next(visitor);
	}

	/**
	 * contains: if the address is contained, the read and write community
	   names are stored in communityNames[0] and communityNames[1].
	*/
	public boolean contains(String ipAddress, String[] communityNames,
							int retries)
	{
		if (contains(ipAddress))
		{
			communityNames[0] = _readCommunityName;
			communityNames[1] = _writeCommunityName;
			return true;
		}
		else return false;
	}

	/**
	 * contains: a null community name on either side acts as a wildcard.
	*/
	public boolean contains(String ipAddress, String communityName)
	  {
		if (communityName == null ||
			_readCommunityName == null ||
			communityName.equals(_readCommunityName))
			
			return contains(ipAddress);
		else
			return false;
	  }
	
	public boolean contains(String ipAddress)
	  {
		int intAddress = Convert.stringAddressToInt(ipAddress);
        if (_netmaskArray == null) {
          return (unsignedIntGreaterThanEqual(intAddress, _startAddress) &&
                  unsignedIntLessThanEqual(intAddress, _endAddress));
        }
        else {
          return ((intAddress & _netmask) == (_address & _netmask));
        }
	  }

	/**
	 * resolve: The addresses are already known, so there is nothing
	   to resolve.
	*/
	public void resolve()
		{
		}

	public long estimatedNumberOfAddresses()
		{
          if (_netmaskArray == null) {
            return 1 + ((_endAddress - _startAddress) & 0x00000000FFFFFFFFL);
          }
          else {
            return numAddressesInShortArray(_netmaskArray);
          }
		}


    private static short[] createAndInitializeShortArray(int bitPattern) {
      int len = 32;
      short[] bitArray = new short[len];
      for (int i = 0; i < len; i++ ) {
        if (0 == (bitPattern & (1 << i))) {
          bitArray[i] = 0;
        }
        else {
          bitArray[i] = 1;
        }
      }
      return bitArray;
    }

    private static String shortArrayToString(short[] array) {
      int spacingPwr = 3;
      int spacingInc = 1 << spacingPwr;
      StringBuffer bitStr = new StringBuffer();
      for (int i = array.length - 1; i >= 0; i--) {
        if ((i != array.length - 1) && 
            ((i % spacingInc) == (spacingInc - 1))) { 
          bitStr.append(" ");
        }
        bitStr.append(array[i]);
      }
      return bitStr.toString();
    }

    private int shortArrayToInt(short[] array) {
      int value = 0;
      for (int i = 0; i < array.length; i++) {
        value += (array[i] << i);
      }
      return value;
    }
    
    private long numAddressesInShortArray(short[] array) {
      int numOffbits = 0;
      for (int i = 0; i < array.length; i++) {
        if (array[i] == 0) { numOffbits++; }
      }
      if (0 == numOffbits) {
        return 0;
      }
      else {
        // We can't use 1 << numOffbits because the most significant bit
        // could be the offbit...
        Double d = new Double(Math.pow(2.0, numOffbits));
        return d.longValue();
      }
    }
    
    private int nextAddress() throws ProductionCompleteException {
      if (_netmaskArray == null) {
        if (_firstCallToNextAddress) {
          _firstCallToNextAddress = false;
        }
        else {
          try { incrementAddressOffsetArray(); }
          catch (ArrayIndexOutOfBoundsException aioobe) {
            throw new ProductionCompleteException("final address obtained from address offset");
          }
        }
        if (unsignedIntGreaterThan(unsignedIntAddition(_startAddress, 
                                                       shortArrayToInt(_addressOffsetArray)), 
                                   _endAddress)) {
          throw new ProductionCompleteException("address > _endAddress");
        }
        return _startAddress + shortArrayToInt(_addressOffsetArray);
      }
      else {
        // With a full mask there are no free bits, so the first call increments at once, runs off
        // the array and ends production.
        if (_firstCallToNextAddress && (_netmask != 0xFFFFFFFF)) {
          _firstCallToNextAddress = false;
        }
        else {
          try { incrementAddressOffsetArray(); }
          catch (ArrayIndexOutOfBoundsException aioobe) {
            throw new ProductionCompleteException("last address obtained from address offset");
          }
        }
        // The offset only sets bits outside the mask, so OR-ing it with the network start gives
        // the address.
        return _startAddress | shortArrayToInt(_addressOffsetArray);
      }
    }
    
    // Binary increment over the bits outside the netmask; running past the
    // last bit ends with an ArrayIndexOutOfBoundsException.
    private void incrementAddressOffsetArray()
      throws ArrayIndexOutOfBoundsException
      {
        int i = 0;
        while (true) {
          // Mask bits are skipped so only host bits are counted; a carry past bit 31 raises
          // ArrayIndexOutOfBoundsException, which ends production.
          if ((_netmaskArray != null) && (_netmaskArray[i] != 0)) { i++; }
          else if (_addressOffsetArray[i] == 0) {
            _addressOffsetArray[i] = 1;
            break;
          }
          else { //_addressOffsetArray[i] == 1
            _addressOffsetArray[i] = 0;
            i++; // carry...
          }
        } 
      }

    private static final boolean skipAddress(int address, int netmask) {
      return (isBroadcastAddress(address, netmask) ||
              isZero(address, netmask));
    }

    private static final boolean isBroadcastAddress(int address, int netmask) {
      // True when every host bit is set, for example x.x.x.255 under a /24 mask.
      return ((address & ~netmask) == ~netmask);
    }

    private static final boolean isZero(int address, int netmask) {
      return ((address & ~netmask) == 0);
    }

    private static final boolean unsignedIntGreaterThan(long i, int j) {
      return (i > (j & 0x00000000FFFFFFFFL));
    }

    private static final boolean unsignedIntGreaterThanEqual(int i, int j) {
      return ((i & 0x00000000FFFFFFFFL) >= (j & 0x00000000FFFFFFFFL));
    }

    private static final boolean unsignedIntLessThanEqual(int i, int j) {
      return ((i & 0x00000000FFFFFFFFL) <= (j & 0x00000000FFFFFFFFL));
    }

    private static final long unsignedIntAddition(int i, int j) {
      return ((i & 0x00000000FFFFFFFFL) +
              (j & 0x00000000FFFFFFFFL));
    }


	/**
	* This constructor takes the stage that receives each produced address.
	*/
	public MultipleIpAddressProducer(Stage nextStage, String addressSpec,
									 String readCommunityName,
									 String writeCommunityName)
	{
          super();
          _nextStage = nextStage;
          _readCommunityName = readCommunityName;
          _writeCommunityName = writeCommunityName;
          initializeAddressInfo(addressSpec);
	}

	/**
	* This constructor sets no next stage.
	*/
	public MultipleIpAddressProducer(String addressSpec,
									 String readCommunityName,
									 String writeCommunityName)
	{
          super();
          _readCommunityName = readCommunityName;
          _writeCommunityName = writeCommunityName;
          initializeAddressInfo(addressSpec);
	}

}
