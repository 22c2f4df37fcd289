package com.dranotia.ctt.translator.impl.xmlparser;

import com.dranotia.ctt.translator.XmlSerializer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Given a serializer name, this returns back a serializer of that kind.
 */
public class XmlSerializerFactory
{ static private Logger LOGGER=Logger.getLogger(XmlSerializerFactory.class.getName());
	// /////////////////////////////////////////////////////////////////////////
	// Constants
	//
	/** The name of the standard serializer.*/
	public static String MACON="Macon";

	// /////////////////////////////////////////////////////////////////////////
	// Public static methods
	//
	private static final XmlSerializerFactory _thisFactory=new XmlSerializerFactory();
	/**
	 * Return an instance of the serializer factory
	 * @return an instance of the XmlSerializerFactory.
	 */
	public static XmlSerializerFactory getInstance(){ return _thisFactory; }

	/**
	 * Given a string representing the name of the serializer 
	 * to make, it returns one of that type.  If no serializer can be found,
	 * it throws.
	 * @param className the name of the serializer to return.
     * @return a serializer object.
	 * @throws Exception if one can't be created for us to use.
	 */
	public final XmlSerializer getSerializer(String className)
	throws Exception{
		// Only the name "Macon" is supported, and each call builds a new serializer.
		XmlSerializer result;
		if(MACON.equals(className)){
			result=new XmlSerializerImpl();
		}
		else 		{
			// throw an error; we don't know what to do with this
			final String Msg="Unrecognized serializer requested: "+className;
			// Any other name, including null, is logged and then thrown.
			if(LOGGER.isEnabledFor(Level.ERROR)) LOGGER.error("commands.xml: > "+Msg);
			throw new Exception(Msg);
		}
		return result;
	}
}
