/*
 * Yields hex IPX addresses in turn and tests address membership.
 */
package device.discovery.ipx;

import device.discovery.ProductionCompleteException;

interface IpxAddress {
  public String next() throws ProductionCompleteException;
  public boolean contains(String address);
}
