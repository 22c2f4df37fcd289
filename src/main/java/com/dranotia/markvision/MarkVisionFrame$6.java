package com.dranotia.markvision;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MarkVisionFrame$6 extends MouseAdapter
{
    private final MarkVisionFrame frame;

    
    /**
     * The proportion is taken against the height minus the divider size, so 1.0 puts the divider
     * at the bottom; stored on release and reused on resize and in saved settings.
     */
    public void mouseReleased(MouseEvent e) {
      // Store the divider position as a proportion clamped to [0, 1]
      frame._dividerLocation = Math.max(Math.min((double) frame._split.getDividerLocation() / (frame._split.getHeight() - frame._split.getDividerSize()), 1.0D), 0.0D);
    }
    
    MarkVisionFrame$6(MarkVisionFrame frame)
    {
        this.frame = frame;
    
	init(frame);
    }

    private final void init(MarkVisionFrame frame)
    {}
}
