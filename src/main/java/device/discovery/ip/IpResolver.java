package device.discovery.ip;

import device.discovery.Stage;
import device.discovery.Visitor;

import java.util.List;

/**
 * This class uses the List of visitors to read the DNS names of the visitors
 * and set them into their visitor objects
 */
final class IpResolver implements Stage
{
  /** Key for the discovery trace body. */
  private static final String TRACE_KEY =
    "device.discovery";
  private boolean _done = false;
  private Stage _nextStage;
  private Stage _restartStage;
  private List _visitorDnsList;
  
  /**
   * Visitors with a host name go on at once; the rest are queued on the DNS list and resume at the
   * next stage after resolution.
   */
  public void next(Visitor v)
  {
    try
    {
      if (_done)
      {
        // Make sure all visitors stop on the _restartStage.
	      _restartStage.next(v);
        return;
      }
           
      if (v.getHostName() != null)
      {
        _nextStage.next(v);
      } 
      else 
      {
        v.setNextStage(_nextStage);
        v.addToList(_visitorDnsList);
      } 
    } 
    catch (Exception e)
    {
      // On an unexpected exception, send the visitor back to the restart stage.
      _restartStage.next(v);
    }
    
    return;
  }

  
  public void stop()
  {
    _done = true;
  }
  
  /** Chain of responsibility ctor.  Constructs a Resolver object with
    * _nextStage set.
    */
  public IpResolver (Stage nextStage, Stage restartStage, List visitorDnsList)
  {
    _nextStage = nextStage;
    _restartStage = restartStage;
    _visitorDnsList = visitorDnsList;
  }
}
