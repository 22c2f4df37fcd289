package device.discovery;

import java.util.List;

public class IpResolver implements Stage
{
	private boolean _done = false;
	private Stage _nextStage;
	private Stage _restartStage;
	private List _visitorDnsList;

	/*
	   next(): If the local _done flag is set forward the Visitor to the restart
	   stage.  Otherwise if the visitor already has a hostName it is forwarded to
	   the next stage.  If it does not already have a hostName the Visitor is
	   added to the _visitorDnsList.
	*/
	public void next(Visitor visitor)
	{
		try
		{
			if (_done)
				_restartStage.next(visitor);
			else if (visitor.getHostName() == null) {
				// The next stage is stored on the visitor so that whatever drains the DNS list
				// knows where to send it after the name is resolved.
				visitor.setNextStage(_nextStage);
				visitor.addToList(_visitorDnsList);
			}
			else
				_nextStage.next(visitor);
		}
		catch (Exception e)
		{
			// No need to log in this case
			_restartStage.next(visitor);
		}
	}

	/*
	   stop():  Sets the _done flag to the state "true"
	*/
	public void stop()
	{
		_done = true;
	}

	public IpResolver(
			Stage next, 
			Stage restart, 
			List visitorDns
			)
	{
		super();
		_nextStage = next;
		_restartStage = restart;
		_visitorDnsList = visitorDns;
	}
}
