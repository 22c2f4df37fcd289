/*
 * Declares what each address sub-panel must supply: its entered address, validity checks,
 * including include and exclude ones, and focus.
 */
package com.dranotia.clientui.device.discovery;

import core.MapElem;

public interface AddressSubPanel
{

    public MapElem getAddressInfo();
 
    public boolean isAddressValid();

    public boolean isAddressValidInclude();

    public boolean isAddressValidExclude();

    public void takeFocus();
    
}
