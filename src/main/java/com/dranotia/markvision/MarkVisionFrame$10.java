package com.dranotia.markvision;

import com.dranotia.clientui.ServerConduit;
import com.dranotia.util.LabelResourceManager;

import java.awt.Frame;

/**
 * Posted by the account lookup when no account can be resolved, so the title shows the product
 * name and the conduit name instead of a user name.
 */
class MarkVisionFrame$10 implements Runnable
{
    private final MarkVisionFrame$9 owner;
    private final MarkVisionFrame frame;

    
    public void run()
    {
      ((Frame)frame).setTitle(LabelResourceManager.getLabelResource("Label").getString("ProductName") + " - " + ((ServerConduit)(ServerConduit)frame._conduit).getConduitName());
    }
    
    MarkVisionFrame$10(MarkVisionFrame$9 owner)
    {
        this.owner=owner;
        this.frame = this.owner.frame;
        
	init(owner);
    }

    private final void init(MarkVisionFrame$9 owner)
    {}
}
