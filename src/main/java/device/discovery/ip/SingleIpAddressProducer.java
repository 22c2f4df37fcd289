/*
 * Produces one IP address or host name for a discovery pipeline and answers whether a given
 * address matches it. The constructor treats the text as a host name if it contains any letter.
 * The first next() fills the visitor with the community names. A numeric address is then passed
 * straight to the next stage. A host name is instead handed to the visitor together with the next
 * stage and the DNS list. resolve() can replace a host name with its numeric address, which
 * contains() then compares against.
 */
package device.discovery.ip;

import core.Task;

import device.discovery.Address;
import device.discovery.ProductionCompleteException;
import device.discovery.Stage;
import device.discovery.Visitor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import logging.Severity;
import logging.log;

/**
 * Class that produces a single address or host name.
 */
public final class SingleIpAddressProducer implements Stage, Address
{
    private static final String TRACE_KEY = "device.discovery.stage";

    /**
     * Set by the first next() or by stop(); once true, every later next() throws
     * ProductionCompleteException.
     */
    private boolean _done = false;

    /**
     * Holds the host name until resolve() succeeds, then the numeric text from
     * InetAddress.getHostAddress().
     */
    private String _addressString;

    // will mark all ip addresses with a letter in them
    private boolean _isHostName;

    private final Stage _nextStage;

    private final String _readCommunityName;

    private final String _writeCommunityName;

    /**
     * Null when built with the three-argument constructor.
     */
    private final List _visitorDnsList;

    public void stop()
    {
        _done = true;
        _nextStage.stop();
    }

    public void next(Visitor visitor) throws ProductionCompleteException
    {
        if(_done)
        {
            throw new ProductionCompleteException();
        }
        // Marked done before the visitor is filled, so the value is produced at most once even if
        // a later call in this method throws.
        _done = true;

        visitor.setReadCommunityName(_readCommunityName, 0);
        visitor.setWriteCommunityName(_writeCommunityName, 0);

        // For a host name the next stage is not called here; the visitor receives the name, the
        // next stage and the DNS list instead.
        if(_isHostName)
        {
            visitor.setHostName(_addressString);
            visitor.setNextStage(_nextStage);
            visitor.addToList(_visitorDnsList);
        }
        else
        {
            visitor.setHostAddress(_addressString);
            visitor.resetTries();
            _nextStage.next(visitor);
        }
    }

    public boolean contains(String ipAddress, String[] commNames, int i)
    {
        // commNames needs at least two slots: slot 0 gets the read name, slot 1 the write name.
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
        // A null commName or a null read community name skips the community check, so only the
        // address decides.
        if(commName != null && _readCommunityName != null &&
           !commName.equals(_readCommunityName))
        {
            return false;
        }

        return contains(ipAddress);
    }

    public boolean contains(String ipAddress)
    {
        if(ipAddress.equals(_addressString))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns at once for numeric addresses; for a host name, a successful lookup stores the
     * numeric address and clears _isHostName, so later calls skip the lookup.
     */
    public void resolve()
    {
        if(!_isHostName)
        {
            return;
        }

        Task.getCurrentTask().invokeBlocking(new Runnable()
        {
            public void run()
            {
                long start = 0;
                try
                {
                    start = System.currentTimeMillis();

                    InetAddress address =
                        InetAddress.getByName(_addressString);

                    _addressString = address.getHostAddress();
                    _isHostName = false;

                    long elapsed = System.currentTimeMillis() - start;
                }
                catch(UnknownHostException uhe)
                {
                    // On failure the host name and _isHostName stay unchanged; the elapsed time is
                    // logged in seconds, e.g. 2500 ms is written as 2.5.
                    long elapsed = System.currentTimeMillis() - start;

                    log.write(
                        "device.discovery.dns",
                        Severity.ERROR,
                        new StringBuffer()
                        .append(
                         "SingleIpAddressProducer.resolve() could not ")
                        .append("resolve ")
                        .append(_addressString)
                        .append(" (took ")
                        .append(elapsed / 1000.0)
                        .append(" seconds).  ")
                        .append("Filter may not work as expected.")
                        .toString()
                    );

                }
            }
        });
    }

    public long estimatedNumberOfAddresses()
    {
        return 1;
    }

    private boolean isHostName(String addressString)
    {
        // checks to see if the addressString is a host name.  For efficiency
        // the method looks for a letter in the ip address itself.
        int length = addressString.length();
        for (int i = 0; i < length; i++)
        {
            if (Character.isLetter(addressString.charAt(i)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * ipAddress must be non-null because isHostName reads its length.
     */
    public SingleIpAddressProducer(Stage nextStage,
                                   String ipAddress,
                                   String readCommunityName,
                                   String writeCommunityName,
                                   List visitorDnsList)
    {
        _nextStage = nextStage;
        _addressString = ipAddress;
        _readCommunityName = readCommunityName;
        _writeCommunityName = writeCommunityName;
        _isHostName = isHostName(_addressString);
        _visitorDnsList = visitorDnsList;
    }

    /**
     * Leaves the next stage and the DNS list null.
     */
    public SingleIpAddressProducer(String ipAddress,
                                   String readCommunityName,
                                   String writeCommunityName)
    {
        _nextStage = null;
        _addressString = ipAddress;
        _readCommunityName = readCommunityName;
        _writeCommunityName = writeCommunityName;
        _isHostName = isHostName(_addressString);
        _visitorDnsList = null;
    }
}
