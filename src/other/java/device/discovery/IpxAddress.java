package device.discovery;

/**
 * 
 * This is the top level interface inherited by producers of IPX addresses 
 * for detection and detectors.  
 * 
 */
public interface IpxAddress {
	/*
	next(): When this method throws a ProductionCompleteException no 
		more addresses will ever be produced from this producer.  Every
		address returned from next is broadcast or sent a message.
	*/
	public String next() throws ProductionCompleteException;
	/*
	contains(): This method takes the same address passed to send in next()
		and determines if it contains the same address.  It should return
		true even if the address is present, but in a different form than the
		original address sent to next.
	*/
	public boolean contains(String address);
}
