package com.dranotia.lst.transport;

/**
 * Transporter Context
 */
public interface TransporterContext {
	
}
