package com.dranotia.markvision;

import com.dranotia.clientui.SetDataException;
import com.dranotia.clientui.SetDataListener;

import java.util.Vector;

/**
 * Listener for clearing the session's authorized devices; both outcomes are ignored so a failed
 * clear never blocks shutdown.
 */
class MarkVisionFrame$17 implements SetDataListener
{
    private final MarkVisionFrame$16 owner;

    
    public void setDataSucceeded(Vector vector) {}
    public void setDataFailed(SetDataException e) {}
    
    MarkVisionFrame$17(MarkVisionFrame$16 owner)
    {
        this.owner=owner;
	init(owner);
    }

    private final void init(MarkVisionFrame$16 owner)
    {}
}
