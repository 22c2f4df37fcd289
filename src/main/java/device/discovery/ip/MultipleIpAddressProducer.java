package device.discovery.ip;

import device.discovery.Address;
import device.discovery.ProductionCompleteException;
import device.discovery.Stage;
import device.discovery.Visitor;

import net.AddressVerifier;

import com.dranotia.ctt.util.Convert;

/**
 * Class that enumerates an address range.
 * Notes:
 * 1) This class is not reentrant!
 */
public final class MultipleIpAddressProducer implements Stage, Address
{
    private static final String TRACE_KEY = "device.discovery.stage";

    private final Stage _nextStage;
    private final String _readCommunityName;
    private final String _writeCommunityName;

    // If this object is marked as _isRestrictedUse then the next() method
    // is not allowed to be called.  This allows other methods to be used.
    private final boolean _isRestrictedUse;

    //: If true the next method always throws a ProductionCompleteException()
    private boolean _done = false;

    //: Field and helper variables only used in nextAddress()
    private boolean _firstCallToNextAddress = true;
    private int _address;
    private int _netmask;
    private short[] _netmaskArray;
    private short[] _addressOffsetArray;
    private int _startAddress;
    private int _endAddress;

    //: Classifies the address string given to the constructor.
    private final AddressVerifier _ipAddressUtil;


    /**
     * Input parameter for all constructors is either,
     *     A CIDR format range nnnnnnnnnnnn/p
     *     A hyphenated range:   nnnnnnnnnnnn-nnnnnnnnnnnn
     *     A netmask format range nnnnnnnnnnnnn/nnnnnnnnnnnn
     */

    /*
     * This create a simple address producer that just hands out an address,
     * no other stages are needed.
     * Throws IllegalArgumentException if address range is invalid.
     */
    public MultipleIpAddressProducer(String ipAddress,
                                     String readCommunityName,
                                     String writeCommunityName)
    {
        // This is restricted use. The next stage is null, and next() and stop() throw
        // IllegalStateException, so only the contains, estimate and resolve methods are usable.
        this(
                null,
                ipAddress,
                readCommunityName,
                writeCommunityName,
                true
        );
    }

    /*
     * Throws IllegalArgumentException if address range is invalid.
     */
    public MultipleIpAddressProducer(Stage nextStage,
                                     String ipAddress,
                                     String readCommunityName,
                                     String writeCommunityName)
    {
        this(
                nextStage,
                ipAddress,
                readCommunityName,
                writeCommunityName,
                false
        );
    }

    /**
     * Throws IllegalArgumentException if address range is invalid
     */
    private MultipleIpAddressProducer(Stage nextStage,
                                      String ipAddress,
                                      String readCommunityName,
                                      String writeCommunityName,
                                      boolean isRestrictedUse)
    {
        _nextStage = nextStage;
        _readCommunityName = readCommunityName;
        _writeCommunityName = writeCommunityName;
        _isRestrictedUse = isRestrictedUse;

        _ipAddressUtil = AddressVerifier.getAddress("IP");

        initializeAddressInfo(ipAddress);
    }

    public void stop()
    {
        // if this Object is reserved for 1-level deep processing
        // then it is not allowed to call it's own next() method.
        if(_isRestrictedUse)
        {
            throw new IllegalStateException("Cannot call stop() on this object");
        }

        // With _done set, later next() calls throw ProductionCompleteException. The stop is then
        // passed down the chain.
        _done = true;
        _nextStage.stop();
    }

    public void next(Visitor visitor) throws ProductionCompleteException
    {
        // if this Object is reserved for 1-level deep processing
        // then it is not allowed to call it's own next() method.
        if(_isRestrictedUse)
        {
            throw new IllegalStateException("Cannot call next() on this object");
        }
        // Once the range is exhausted or stop() has been called, every later call ends here.
        if(_done)throw new ProductionCompleteException();

        int nextAddress;

        while(true)
        {
            try
            {
                nextAddress = nextAddress();
            }
            catch (ProductionCompleteException e)
            {
                // this function contains a recursive call
                _done = true;
                // After _done is set, the recursive call throws ProductionCompleteException at the
                // _done check. The caller therefore sees the same exception the first time the
                // range runs out and on every call after that.
                next(visitor);
                return;
            }

            // Broadcast addresses are skipped, not handed to the next stage. The loop keeps going
            // until a non-broadcast address is found or the range runs out.
            if(NetworkTopology.isBroadcastAddress(nextAddress))
            {
                // Does not feed a broadcast address
                // look for another address.
            }
            else
            {
                break;
            }
        }

        visitor.setHostAddress(Convert.intAddressToString(nextAddress));
        visitor.setReadCommunityName(_readCommunityName, 0);
        visitor.setWriteCommunityName(_writeCommunityName, 0);
        visitor.resetTries();
        _nextStage.next(visitor);
    }

    /**
     * commNames must have room for at least two elements. The argument i is not used.
     */
    public boolean contains(String ipAddress, String[] commNames, int i)
    {
        if(contains(ipAddress))
        {
            commNames[0] = _readCommunityName;
            commNames[1] = _writeCommunityName;

            return true;
        }

        return false;
    }

    public boolean contains(String ipAddress, String commName)
    {
        // A null commName or a null read community matches any community name.
        if(commName != null && _readCommunityName != null &&
           !commName.equals(_readCommunityName))
        {
            return false;
        }

        return contains(ipAddress);
    }

    public boolean contains(String ipAddress)
    {
        int address = Convert.stringAddressToInt(ipAddress);

        // A null _netmaskArray marks the range form. Only the CIDR and netmask forms set it.
        if(_netmaskArray == null)
        {
            // No netmask, perform contains based on address range
            int start = _startAddress;
            int end = _endAddress;

            // The bounds are inclusive and compared as unsigned.
            return unsignedIntGreaterThanEqual(address, start) &&
                unsignedIntLessThanEqual(address, end);
        }
        else
        {
            // There is a netmask, just compare the first
            // few bits of the address.
            // Use the existing _address field as a buffer.
            return (address & _netmask) == (_address & _netmask);
        }
    }

    public void resolve()
    {}

    public long estimatedNumberOfAddresses()
    {
        if(_netmaskArray == null)
        {
            return ((_endAddress - _startAddress) & UINT_MASK) + 1L;
        }
        else
        {
            // The count is 2 to the power of the zero bits in the netmask. A /24 has 8 zeros,
            // giving 256. An all-ones mask returns 0.
            return numAddressesInShortArray(_netmaskArray);
        }
    }

    /**
     * Sets up the fields needed to compute successive
     * addresses in object.
     */
    private void initializeAddressInfo(String ipAddress)
    {
        util.Enum type = _ipAddressUtil.getAddressType(ipAddress);

        // A single address is rejected here. This class only enumerates ranges.
        if(type.equals(AddressVerifier.Type.UNKNOWN))
        {
            throw new IllegalArgumentException("Cannot initialize "
                    + "with type: " + type);
        }
        else if(type.equals(AddressVerifier.Type.IP_SINGLE))
        {
            throw new IllegalArgumentException("Cannot initialize "
                    + "with type: " + type);
        }
        else if(type.equals(AddressVerifier.Type.IP_CIDR))
        {
            initCidrAddress(ipAddress);
        }
        else if(type.equals(AddressVerifier.Type.IP_RANGE))
        {
            initRangeAddress(ipAddress);
        }
        else if(type.equals(AddressVerifier.Type.IP_NETMASK))
        {
            initNetmaskAddress(ipAddress);
        }
        else
        {
            throw new Error("Failure in program logic");
        }

        if(!_done)
        {
            // is an array of zeros that will be incremented
            // and combined to each address to create the
            // the next address.
            _addressOffsetArray = createAndInitializeShortArray(0);

            if(_netmaskArray == null)
            {}
        }
    }

    private void initNetmaskAddress(String ipAddress)
    {
        int netmaskIndex = ipAddress.indexOf("/");

        _address = Convert.stringAddressToInt(
                ipAddress.substring(0, netmaskIndex));

        _netmask = Convert.stringAddressToInt(
                ipAddress.substring(netmaskIndex + 1));

        // The host bits of the given address are dropped, so iteration starts at the network base.
        _startAddress = _address & _netmask;

        // is an array with ones in the netmask locations and
        // zeros everywhere else.  This array is used to iterate
        // through the range of address combinations
        _netmaskArray = createAndInitializeShortArray(_netmask);
    }

    /**
     * Assuming the passed in ipAddress string is a range
     * of two IP addresses separated by a -. This method
     * determines the start and end address and then sets
     * up the additional fields needed by this class to
     * iterate through the address range.
     */
    private void initRangeAddress(String ipAddress)
    {
        int idx = ipAddress.indexOf("-");

        _startAddress = Convert.stringAddressToInt(ipAddress.substring(0, idx));
        _endAddress = Convert.stringAddressToInt(ipAddress.substring(idx + 1));

        if(!unsignedIntLessThanEqual(_startAddress, _endAddress))
        {
            throw new IllegalArgumentException("Illegal address range: "
                + ipAddress);
        }

        // skipping the use of the _netmaskArray because
        // the unsignedIntGreaterThan() method in nextAddress()
        // covers the case of going over the end address.
    }

    /**
     * Assuming the passed in ipAddress string is in
     * cidr format, this method determines the address
     * and netmask and then sets up the  additional
     * fields needed by this class.
     */
    private void initCidrAddress(String ipAddress)
    {
        int slashIndex = ipAddress.indexOf("/");

        _address =
            Convert.stringAddressToInt(ipAddress.substring(0, slashIndex));

        int cidrMask =
            Integer.parseInt(ipAddress.substring(slashIndex + 1));

        // The prefix length must be between 0 and 32. Integer.parseInt throws
        // NumberFormatException for text that is not a number.
        if(cidrMask < 0 || 32 < cidrMask)
        {
            throw new IllegalArgumentException("Illegal CIDR Address: "
                + ipAddress);
        }

        if(cidrMask == 0)
        {
            // -1 causes a problem
            _netmask = 0;
        }
        else
        {
            // create the netmask from the CIDR mask.
            _netmask = 0xFFFFFFFF << (32 - cidrMask);
        }

        _startAddress = _address & _netmask;

        // is an array with ones in the netmask locations and
        // zeros everywhere else.  This array is used to iterate
        // through the range of address combinations
        _netmaskArray = createAndInitializeShortArray(_netmask);
    }

    /**
     * Creates short array of length 32 (32 bits per an IP address)
     * and copies the bit values (0 or !0) of the
     * given int into that array.  The LSB of the int becomes
     * the LSB of the short array.
     */
    private static short[] createAndInitializeShortArray(int anInt)
    {
        short[] newShortArray = new short[32];

        for (int i=0; i<32; i++)
        {
            // isolates the ith bit by performing bitwise
            // AND operation of original int with 1 shifted i places

            if((anInt & (1<<i)) == 0)
            {
               newShortArray[i]=0;
            }
            else
            {
                newShortArray[i]=1;
            }
        }

        return newShortArray;
    }

    /**
     * Creates a new string that represents the short array.
     * Each position in the string is in the position.  The
     * MSB is on the left while the LSB is on the right.
     */
    private static String shortArrayToString(short[] shortArray)
    {
        final int iterations = 8;  // Change iterations to adjust formatting.

        StringBuffer buf = new StringBuffer();

        for(int i=(shortArray.length)-1; i>=0; i--)
        {
            // A space is placed before each group of 8 bits except the first, and the most
            // significant bit is printed first.
            if(i != shortArray.length-1 &&
               i % iterations == (iterations-1))
            {
                buf.append(" ");
            }

            buf.append(shortArray[i]);
        }

        return buf.toString();
    }

    /**
     * Shifts each short element into its proper place
     * (the ith element is shifted i places) into an int.
     * This new int is then returned.
     *
     * @param  shortArray The short array to be converted into an int
     * @return The int representation of the short array
     */
    private int shortArrayToInt(short[] shortArray)
    {
        int intResult = 0;

        for (int i = 0; i < shortArray.length; i++)
        {
            // Each element is 0 or 1, so adding element i shifted by i rebuilds the bits. Index 31
            // lands in the sign bit.
            intResult=intResult+(shortArray[i]<<i);
        }

        return intResult;
    }

    /**
     * Calculates the number of elements in this short array
     * as calculated by 2 = 2 ^ (number of zeros).
     *
     * @param  shortArray The short array for which the number of
     *                    elements is to be calculated
     * @return The number of elements in the short array
     */
    private long numAddressesInShortArray(short[] shortArray)
    {
        int numZeros = 0;

        for (int i = 0; i < shortArray.length; i++)
        {
            if (shortArray[i] == 0)
            {
                numZeros++;
            }
        }

        if(numZeros == 0)
        {
            return 0L;
        }
        else
        {
            // Up to 32 zeros gives at most 2^32, which a double holds exactly.
            return new Double(Math.pow(2, numZeros)).longValue();
        }
    }

    /*
     * Computes the next address for this Producer
     * based on the information provided to it on
     * the initial call to next().
     */
    private int nextAddress() throws ProductionCompleteException
    {
        if(_netmaskArray == null)
        {
            if(_firstCallToNextAddress)
            {
                _firstCallToNextAddress = false;
            }
            else
            {
                // element at address offset incremented by 1,
                // if an array out of bounds exception is thrown
                // then the indexed element does not exist so prepare
                // to send the final address.
                try
                {
                    incrementAddressOffsetArray();
                }
                catch (ArrayIndexOutOfBoundsException ex)
                {
                    throw new ProductionCompleteException(
                        "final address obtained from address offset");
                }
            }

            int nextAddress = _startAddress +
                shortArrayToInt(_addressOffsetArray);

            if(unsignedIntGreaterThan(
                   unsignedIntAddition(_startAddress,
                       shortArrayToInt(_addressOffsetArray)),
                   _endAddress))
            {
                throw new ProductionCompleteException("address > _endAddress");
            }

            return nextAddress;
        }
        else
        {
            //Sending first address

            // unless there is no zero in the netmask
            // then send the _startAddress
            if(_firstCallToNextAddress &&
               // special case, this is the broadcast address
               _netmask != 0xFFFFFFFF)
            {
                _firstCallToNextAddress = false;
            }
            else
            {
                // element at address offset incremented by 1,
                // if an array out of bounds exception is thrown
                // then the indexed element does not exist so prepare
                // to send the final address.
                try
                {
                    incrementAddressOffsetArray();
                }
                catch (ArrayIndexOutOfBoundsException ex)
                {
                    throw new ProductionCompleteException(
                        "last address obtained from address offset");
                }
           }

            // Mask form: the offset array only ever has bits where the netmask is 0, so OR places
            // the host bits under the fixed network bits. With a /30 the results are start|0, |1,
            // |2, |3 in that order.
            return  _startAddress | shortArrayToInt(_addressOffsetArray);
        }
    }

    /**
     *  Iterates through the address offset array and creates
     *  an offset to the current address that will be
     *  computed when preparing the next address.
     *  Bits set in the netmask are skipped.
     */
    private void incrementAddressOffsetArray()
        throws ArrayIndexOutOfBoundsException
    {
        // This is binary counting that only uses host positions: clear host bits that are 1 until
        // a host bit that is 0 is found, then set it. Network positions are skipped.
        int offsetArrayIndex = 0;

        while (true)
        {
            if (_netmaskArray==null || _netmaskArray[offsetArrayIndex] == 0)
            {
                if (_addressOffsetArray[offsetArrayIndex] == 0)
                {
                    _addressOffsetArray[offsetArrayIndex] = 1;

                    return;
                }

                _addressOffsetArray[offsetArrayIndex] = 0;
            }

            // When every host bit is already 1, the index passes 31 and the array access throws
            // ArrayIndexOutOfBoundsException. nextAddress() relies on that exception as its
            // end-of-range signal.
            offsetArrayIndex++;
        }
    }

    private static final long UINT_MASK = 0xFFFFFFFFL;

    private static final boolean unsignedIntGreaterThan(long a, int b)
    {
        return (a > (b & UINT_MASK));
    }

    private static final boolean unsignedIntGreaterThanEqual(int a, int b)
    {
        return ((a & UINT_MASK) >= (b & UINT_MASK));
    }

    private static final boolean unsignedIntLessThanEqual(int a, int b)
    {
        return ((a & UINT_MASK) <= (b & UINT_MASK));
    }

    private static final long unsignedIntAddition(int a, int b)
    {
        return ((a & UINT_MASK) + (b & UINT_MASK));
    }
}
