package com.dranotia.markvision;

/**
 * Holds only its frame reference; no behaviour is attached.
 */
class MarkVisionFrame$13
{
    private final MarkVisionFrame frame;

    
    MarkVisionFrame$13(MarkVisionFrame frame)
    {
        this.frame = frame;
    
	init(frame);
    }

    private final void init(MarkVisionFrame frame)
    {}
}
