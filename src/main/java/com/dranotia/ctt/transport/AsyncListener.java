/*
 * Callback contract that receives a ManagementData object through handleResponse.
 */
package com.dranotia.ctt.transport;

public interface AsyncListener
{
    public void handleResponse(ManagementData request);
}
