package com.dranotia.ctt.transportImpl;

import com.dranotia.ctt.transport.TransportAddress;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * TcpipAddress
 */

public class TcpipAddress implements TransportAddress, Cloneable, Serializable
{   
    /**
     * Implements TransportAddress for IP; a Serializable class keeps this fixed ID so stored forms
     * stay readable.
     */
    private static final long serialVersionUID = -77141676234260753L;

    InetAddress _addr;
    byte        _portNumber;
    int         _ipPort;
    byte        _securePortNumber;
    
    /**
     * Constructor
     *
     * @param addrStr - address in string form (numeric)
     */
    public TcpipAddress(String addrStr)
    { 
        // The default NPA port is 49 and the default UDP socket port is 6000.
        _portNumber = 49;
        // _ipPort is the UDP port used by the IP socket.
        _ipPort = 6000;
        // An unresolvable name makes this constructor throw IllegalArgumentException.
        try {
            _addr = InetAddress.getByName(addrStr);
        }
        catch (Exception e) 
        {
            throw new IllegalArgumentException("Cannot resolve address: " + addrStr, e);
        }
    }
    
    /**
     * private constructor for clone
     *
     */
    private TcpipAddress()
    {
    }
    
    /**
     * Overridden clone to provide a copy of this TcpipAddress; the
     * immutable InetAddress instance is shared.
     */
    @Override
    public Object clone()
    {
        // create the new TcpipAddress instance
        TcpipAddress cloneAddr = new TcpipAddress();
        
        // intialize with the primitive values
        cloneAddr._addr = _addr;   // InetAddress is immutable, so no diff from deep copy
        cloneAddr._ipPort = _ipPort;
        cloneAddr._portNumber = _portNumber;
        // Every field is copied, so changing a port on the clone does not affect the original.
        cloneAddr._securePortNumber = _securePortNumber;
        
        return cloneAddr;
    }
    
    /**
     * Constructor
     *
     * @param addrStr - address in string form (numeric)
     * @param npaPort - the port the data was sent to on the network.
     */
    public TcpipAddress(String addrStr, byte npaPort)
    {
        // This form leaves _ipPort at 0 and the secure port at 0 unless they are set later.
        _portNumber = npaPort;
        try {
            _addr = InetAddress.getByName(addrStr);
        }
        catch (Exception e) 
        { 
            throw new IllegalArgumentException("Cannot resolve address: " + addrStr, e);
        }
    }
    
    /**
     * Return the textual IP address suitable for display
     *
     * @return The display string
     */
    public String getDisplayString()
    {
        // _addr is set by the constructor; a failed name lookup throws there.
        return _addr.getHostAddress();
    }
    
    /**
     * Get network address
     *
     * @return The IP address
     */
     public InetAddress getInetAddress()
     {
        return _addr;
    }
     
    /**
     * @param portNumber port number to use
     */
    public void setPortNumber(byte portNumber) 
    {
        _portNumber = portNumber;
    }

    /**
     * Get port number
     *
     * @return The port number.
     */
    public byte getPortNumber()
    {
        return _portNumber;
    }
    
    /**
     * Returns the port number used for setting up the IP
     * socket (UDP used in LTT/LTP protocol).
     * 
     * @return - port number
     */
    public int getIPPortNumber()
    {
        return _ipPort;
    }
    
    /**
     * Sets the IP port number used for the IP socket.
     * @param port   - port number
     */
    public void setIPPortNumber(int port)
    {
        _ipPort = port;
    }
    
    /**
     * Tells if this is a broadcast address.
     *
     * @return True if this is a broadcast address
     */
    public boolean isBroadcastAddress()
    {
        // Always false for this address type.
        return false;  // We DON'T support broadcast on NPA
    }
    
    /**
     * Returns the transport protocol used by this device.
     * 
     * @return String - will be the appropriate protocol constant (i.e., "IP")
     */
    public String getProtocol()
    {
        return "IP";
    }

	public byte getSecurePortNumber() {
		return _securePortNumber;
	}

	public void setSecurePortNumber(byte portNumber) {
		_securePortNumber = portNumber;
	}
}
