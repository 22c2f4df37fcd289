/*
 * Gathers the address producers built from a list of address entries and, depending on constructor
 * flags, acts either as a source of addresses or as a filter in a chain of stages. As a source,
 * next hands the visitor to one child producer at a time, drops each child once it signals
 * completion, and throws ProductionCompleteException when none are left. As a filter, next tests
 * the visitor's host address against the children and routes the visitor to the next stage or the
 * restart stage. An inclusion filter can also copy each matching community name pair into the
 * visitor. The contains, resolve and estimate methods fan out over all children.
 */
package device.discovery.ip;

import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectStoreException;

import device.discovery.Address;
import device.discovery.ProductionCompleteException;
import device.discovery.Stage;
import device.discovery.Visitor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import logging.Severity;
import logging.log;

import net.AddressVerifier;

public final class CompositeIpAddressProducer implements Stage, Address
{
  /**
   * Stage that receives a visitor which passes the filter; null for the two list-only
   * constructors.
   */
  private final Stage _nextStage;
  /**
   * Stage a visitor is sent back to when the filter rejects it.
   */
  private final Stage _restartStage;
  /**
   * When true, next filters visitors instead of producing addresses, and _isExclude chooses
   * between exclusion and inclusion.
   */
  private final boolean _isFilter;
  private final boolean _isExclude;
  /**
   * Used only by inclusion filters: when true, the pair of every matching producer is written into
   * the visitor's community name slots.
   */
  private final boolean _setCommunityNames;
  /** List of Address producers **/
  private final Set _addressProducers = new HashSet();
  
  private final boolean _isRestrictedUse;
  
    public void stop()
  {
    for (Iterator i = _addressProducers.iterator(); i.hasNext();)
    {
      ((Stage) i.next()).stop();
    }
  }
  
     public void next (Visitor v) throws ProductionCompleteException
  {
    // Community names are set and reset only by filter stages before passing
    // on the control to the next stage so that the indices of the arrays are
    // in tune with the pairs.
    
    if(_isFilter)
    {
      if (_isExclude)
      {
         // Only the visitor's first read community name takes part in the test, and a match sends
         // the visitor back to the restart stage, so an excluded host never reaches the stages
         // that follow.
         if(contains(v.getHostAddress(), v.getReadCommunityName(0)))
    	   _restartStage.next(v);
         else
    	   _nextStage.next(v);
      }
      else // inclusion filter
      {
         boolean contains = false;
         if(_setCommunityNames)
         {
          String[] communityPair = new String[2];
          int index = 0;
          // Each pass asks for the index-th matching producer. Entries 0 and 1 of communityPair
          // are then stored as the read and write names at slot index, so slots fill in match
          // order until no further producer matches.
          while(contains(v.getHostAddress(), communityPair, index))
          {
	    contains = true;
	    v.setReadCommunityName (communityPair[0], index);
	    v.setWriteCommunityName (communityPair[1], index);
	    index++;
	  }
	 }
	 else if(contains(v.getHostAddress(), v.getReadCommunityName(0)))
	   contains = true;
	 
         if (contains)
    	   _nextStage.next(v);
         else	   
    	   _restartStage.next(v);
      }
    }
    else if (_addressProducers.isEmpty())
    {
      throw new ProductionCompleteException();
    }
    else
    {
      Stage nextProducer = null;    
      try
      {
        // HashSet iteration order is unspecified, so the producer used here need not be the first
        // configured entry. The same producer keeps serving later calls until it reports
        // completion.
        nextProducer = (Stage) _addressProducers.iterator().next();
	nextProducer.next(v);
      }
      catch (ProductionCompleteException pce)
      {
	// The exhausted producer is dropped and the call repeats on the rest; when the set is empty,
	// the recursion ends by throwing ProductionCompleteException.
	_addressProducers.remove(nextProducer);
	next (v);
      }  
    }
  }
  
  /**
   * Counts matching producers and returns true at the match numbered iterator, counting from zero.
   * Example: of producers A, B and C, if A and C match, iterator 0 returns true at A, 1 returns
   * true at C, and 2 returns false. Each child is always queried with index 0.
   */
  public boolean contains(String addressStr, String[] communityWriteReadPair, int iterator)
  { 
    // Iterate over address producers to see which contains the address.
    int interCount = 0;
    for (Iterator i = _addressProducers.iterator(); i.hasNext();)
    {
      if(((Address) i.next()).contains(addressStr, communityWriteReadPair, 0))
        if(interCount == iterator) return true;
	else interCount++;	    
    }

    return false;
  }
  
  public boolean contains(String addressStr, String community)
  {
    // Iterate over address producers to see which contains the address.
    for (Iterator i = _addressProducers.iterator(); i.hasNext();)
    {
      if (((Address) i.next()).contains(addressStr, community))
        return true;
    }
    
    return false;
  }
  
  public boolean contains(String addressStr)
  {
    // Iterate over address producers to see which contains the address.
    for (Iterator i = _addressProducers.iterator(); i.hasNext();)
    {
      if (((Address) i.next()).contains(addressStr))
        return true;
    }
    
    return false;
  }
  
  public void resolve()
  {
    // Iterate over address producers and resolve each.
    for (Iterator i = _addressProducers.iterator(); i.hasNext();)
    {
      ((Address) i.next()).resolve();  
    }
  }  
  
  /**
   * Sum of the children's estimates; an empty set gives 0.
   */
  public long estimatedNumberOfAddresses()
  { 
    long estimatedNumberOfAddresses=0;
    
    // Iterate over address producers and add each one's value.
    for (Iterator i = _addressProducers.iterator(); i.hasNext();)
    {
      estimatedNumberOfAddresses += ((Address) i.next()).estimatedNumberOfAddresses();  
    }
    
    return estimatedNumberOfAddresses;
  }
  
  /**
   * Builds one child producer per valid entry. Per-entry readCommunityName and writeCommunityName
   * override the defaults passed in, which may be null.
   */
  private void initializeAddresses(Stage nextStage, ListElem list,
                                   String community,
                                   String writeCommunity, List visitorList)
  {
    Stage crntProducer = null;
    for (ElementIterator i = list.iterator(); i.hasNext();)
    {
      String communityRead = community;
      String communityWrite = writeCommunity;
      
      MapElem addressElem = (MapElem) i.next();
      String address = addressElem.getChild("address").stringValue();
      
      // Skip entries whose address does not validate.
      if (!validAddress(address))
        continue;
      
      if (addressElem.hasChild("readCommunityName"))
         communityRead = addressElem.getChild("readCommunityName").stringValue();
	  
      if (addressElem.hasChild("writeCommunityName"))
         communityWrite = addressElem.getChild("writeCommunityName").stringValue();
      
      if(-1 == address.indexOf('/')) 
      {
        if(-1 == address.indexOf('-') || (isHostName(address) )) 
        {
          if(null == nextStage) 
	           crntProducer = new SingleIpAddressProducer(address, communityRead, communityWrite);
          else 
	           crntProducer = new SingleIpAddressProducer(nextStage, address, communityRead, communityWrite, visitorList);
        }
        else
        {
          if(null == nextStage) 
	           crntProducer = new MultipleIpAddressProducer(address, communityRead, communityWrite);
          else 
	           crntProducer = new MultipleIpAddressProducer(nextStage, address, communityRead, communityWrite);
        }
      }
      else
      {
        if(null == nextStage) 
	         crntProducer = new MultipleIpAddressProducer(address, communityRead, communityWrite);
        else 
	         crntProducer = new MultipleIpAddressProducer(nextStage, address, communityRead, communityWrite);
      } 
      if (crntProducer != null)
      {
	      _addressProducers.add(crntProducer);
      }
    }
  }
  
  /**
   * Rejected addresses are logged at ERROR. Any other failure during validation is logged at
   * CRITICAL, and the entry is skipped either way.
   */
  private boolean validAddress(String address)
  {
    // If the address is valid....
    try
    {
      // Validate the address.
      AddressVerifier.getAddress("IP").validate(address);
      return (true);
    }
    // If the address is invalid....
    catch (ObjectStoreException ose)
    {
      log.write ("device.discovery", Severity.ERROR, "initializeAddresses() caught bogus address " + address);
      return (false);
    }
    // If an unexpected error occurred....
    catch (Exception e)
    {
      log.write ("device.discovery", Severity.CRITICAL, "Unexpected error validating address: " + address, e);
      return (false);
    }
  }

  /**
   * True if any character is a letter, so a hyphenated host name is not taken for a numeric range.
   */
  private boolean isHostName(String address)
  {
    // If addess contains letters, then it must be hostname.
    for(int i = 0; i < address.length(); i++) 
      if( Character.isLetter(address.charAt(i)) ) return true;
    
    return false;
  }
  
  /** Chain of responsibility ctor.  
  * Constructs a composite address producer to be used within the chain. */
  public CompositeIpAddressProducer 
  (Stage restartStage, Stage nextStage, ListElem list,
   String community, String writeCommunity, List visitorList,
   boolean isFilter, boolean isExclude, boolean setCommunityNames)
  {
    _restartStage = restartStage;
    _nextStage = nextStage;
    _isFilter = isFilter;
    _isExclude = isExclude;
    _setCommunityNames = setCommunityNames;
    _isRestrictedUse = false;
    // Children are built only after the flags are set. The visitor list reaches only
    // single-address children, and only when a next stage is given.
    initializeAddresses (nextStage, list, community, writeCommunity, visitorList);
  }
  
  /** Simple (non-pipelined) composite address producer. */
  public CompositeIpAddressProducer
  (ListElem list, String community, String writeCommunity)
  {
    _restartStage = null;
    _nextStage = null;
    _isFilter = false;
    _isExclude = false;
    _setCommunityNames = false;
    _isRestrictedUse = true;
    initializeAddresses (null, list, community, writeCommunity, null);
  }
  
  public CompositeIpAddressProducer (ListElem list)
  {
    _restartStage = null;
    _nextStage = null;
    _isFilter = false;
    _isExclude = false;
    _setCommunityNames = false;
    _isRestrictedUse = true;
    initializeAddresses (null, list, null, null, null);
  }

}
