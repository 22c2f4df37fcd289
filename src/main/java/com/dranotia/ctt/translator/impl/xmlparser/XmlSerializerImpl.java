/*
 * Converts between request maps and XML text. serialize routes a map by its "methodName" entry to
 * a Formatter method, which fills string templates to build a method document. The "params" and
 * "value" arguments pass through serializeElement, which encodes integers, strings, booleans,
 * other numbers, null, maps and lists recursively as typed elements. deserialize runs a SAX parser
 * with external entities disabled and feeds its events to a new XmlCompiler, whose push-down
 * automaton builds the object returned from the "Root" entry. The two-argument overload either
 * stores that result under "data" in the caller's map or copies it into a new map.
 */
package com.dranotia.ctt.translator.impl.xmlparser;

import com.dranotia.ctt.translator.XmlSerializer;
import com.dranotia.ctt.util.Format;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlSerializerImpl implements XmlSerializer {
	private static final Logger LOGGER = Logger.getLogger(XmlSerializerImpl.class);
	/**
	 * XmlSerializerFactory creates this class for the serializer name "Macon".
	 */
	public  XmlSerializerImpl(){}

	/** 
	 * Formats an XML attributes into a proper XML document.
	 * 
	 * @param attributes + the map of attributes to format.
	 * 
	 * @return <code>String</code>representing a properly formated XML document.
	 */
	public String serialize(Object attributes) throws SAXException {
		// The assert runs only with assertions enabled. A Map that is not a LinkedHashMap fails
		// the cast below with ClassCastException, which is caught and wrapped.
		assert attributes instanceof Map;
		try {
			final String result = Formatter.formatAttributes((LinkedHashMap) attributes);

			if( LOGGER.isDebugEnabled() )	 LOGGER.debug("String from formatter: " + result);

			return result;
		} catch (Exception e) { 
			if( LOGGER.isDebugEnabled() )	LOGGER.debug( "Error in serialize() in class XmlSerializerImpl" );

			// Every failure, including a missing required key or an unknown methodName, reaches
			// the caller as a SAXException around the cause.
			throw new SAXException(e);			
		}
	}

	/** 
	 * Serializes an element.
	 * 
	 * @param map + the element to format.
	 * 
	 * @return <code>String</code>representing the serialized element.
	 */
	public String serializeElement(final Object map) throws SAXException{
		return Formatter.serializeElement(map);
	}

	/** 
	 * Deserializes the XML data. With attributes given, the result is stored
	 * under "data" in them; otherwise a copy of the deserialized map is returned.
	 * 
	 * @param data + the XML document.
	 * @param dataAttributes + the attributes of the request, or null.
	 * 
	 * @return the map holding the deserialized data.
	 */
	public Object deserialize( byte[] data, Object dataAttributes ) throws SAXException {
		Object result = null;
		Map helper=null;
		// The caller's map is modified and returned. For addObserver, removeObserver and
		// setAttribute, "data" is set to null without parsing.
		if( dataAttributes!= null){
			helper=(Map)dataAttributes;
			if(isDeserializeable(helper))
				helper.put("data", deserialize( data ));
			else
				helper.put("data",null);
		}
		else
		{	helper=rebuildContext( deserialize(data) );		}		
		return helper;
	}

	public Object deserialize( byte[] data ) throws SAXException	{
		return deserialize(
				new BufferedInputStream(	new ByteArrayInputStream( data ) ) );    
	}

	public Object deserialize( final InputStream xmlDocument )	throws SAXException	{
		if( xmlDocument== null )		        throw new IllegalArgumentException("'xmlDocument' cannot be null!");

		if( LOGGER.isDebugEnabled() )		LOGGER.debug(" method -: deserialize(): XmlDocumnet ~:"+ xmlDocument);

		Object result;
		try { // Parse the input, building the appropriate objects.

			final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// no external entities
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
			// A fresh compiler per call keeps separate parses from sharing automaton or stack
			// state.
			final XmlCompiler xmlCompiler = new XmlCompiler();

			xmlReader.setContentHandler(xmlCompiler);
			xmlReader.parse(new InputSource(xmlDocument));

			// A well-formed document can still end with the automaton away from its initial state,
			// and that is rejected here.
			if( !xmlCompiler.getPda().stackCheck() )		throw new SAXException("Stack's not back to initial state");
			// The value stored under the key "Root" in the compiler's root map; it is null if no
			// element was stored under that name.
			result = xmlCompiler.getRootElement();
		} catch (IOException e) {

			// IOException and other exceptions, such as parser configuration failures, are
			// wrapped, while SAXException is rethrown unchanged.
			throw new SAXException( e );
		}catch (SAXException e) {
			if( LOGGER.isDebugEnabled() )	LOGGER.debug( "Error in Deserialize: " + e.getMessage() );
			throw e;
		} catch (Exception e) {
			throw new SAXException( e );
		}
		// end try/catch request parsing

		return result;
	}  
	/**
	 * Shallow copy into a LinkedHashMap that keeps the source map's iteration order.
	 */
	private Map rebuildContext( Object result )	{

		assert result instanceof Map;
		final Map dataAttributes= new LinkedHashMap();   

		Set< String> keyset= ((Map)result).keySet();

		for (String key : keyset) 
			dataAttributes.put(key, ((Map) result).get(key));

		return dataAttributes;
	}

	private boolean isDeserializeable( Map map ) {		
		// A missing methodName gives null, which matches none of the three names, so the data
		// counts as deserializable.
		final String dataName = (String) map.get( "methodName" );

        return !( "addObserver".equals( dataName ) ||  
                "removeObserver".equals( dataName ) ||
                "setAttribute".equals( dataName ) );
	}

	/** 
	 * Formats an XML attributes into a proper XML document.
	 */
	private static final class Formatter	{
		// ////////////////////////////////////////////////////////////////////
		// Constants
		//
		  // Templates used for assembling the request.
		private static final String HEADER = "<?xml version=\"1.0\"?>";

		/**
		 * The requestID is fixed at "1", and $methodName is filled in by getMethod.
		 */
		private static final String METHOD_TAG = "<method name=\"$methodName\" requestID=\"1\">";
		private static final String ARGUMENT = "<arg name=\"$argName\">$argValue</arg>";
		private static final String CLOSE_METHOD = "</method>";

        /**
         * "&" must come first. Otherwise the "&" inside each later replacement would be escaped
         * again; for example "<" would end up as "&amp;lt;".
         */
        private static String[] _escapableCharacters = {"&","'","\"","<",">"};
		/**
		 * Paired by index with _escapableCharacters, so both arrays must keep the same length and
		 * order.
		 */
		private static String[] _replacementCharacters = {"&amp;","&apos;","&quot;","&lt;","&gt;"};

		// ////////////////////////////////////////////////////////////////////
		// Methods
		//
		public static String formatAttributes( Map attributes)throws Exception	{
			// validate checks only that a key is present; its value may still be null.
			validate(attributes, new String[]{"methodName"} );

			final String dataName = (String) attributes.get("methodName");

			if (      "callRule".equals(dataName) )     return formatCallRule( attributes );
			else if ( "callMethod".equals(dataName) )   return formatCallMethod( attributes );
			else if ( "getAttribute".equals(dataName) ) return formatGetAttribute( attributes );
			else if ( "setAttribute".equals(dataName) ) return formatSetAttribute( attributes );
			else if ( "addObserver".equals(dataName) )    return formatAddObserver( attributes );
			else if ( "removeObserver".equals(dataName) ) return formatRemoveObserver( attributes );
			else throw new Exception("Unrecognized methodName: " + dataName);
		}

		// ////////////////////////////////////////////////////////////////////
		// Private methods
		//
		private static String formatCallRule(final Map attribs)	throws Exception{
			// For ruleName "r1" and params 5 this yields <?xml version="1.0"?><method
			// name="callRule" requestID="1"><arg name="ruleName">r1</arg><arg
			// name="params"><IntegerElem>5</IntegerElem></arg></method>.
			validate(attribs, new String[]{"ruleName", "params"} );
			final StringBuffer result = new StringBuffer(HEADER);
			result.append(getMethod("callRule"));
			result.append(getArgument(attribs, "ruleName"));
			result.append(getArgument(attribs, "params"));
			result.append(CLOSE_METHOD);

			return result.toString();
		}

		private static String formatCallMethod(final Map attribs)throws Exception{
			validate(attribs, new String[]{"objName", "method", "params"});
			final StringBuffer result = new StringBuffer(HEADER);
			result.append(getMethod("callMethod"));
			result.append(getArgument(attribs, "objName"));
			result.append(getArgument(attribs, "method"));
			result.append(getArgument(attribs, "params"));
			result.append(CLOSE_METHOD);

			return result.toString();
		}

		private static String formatGetAttribute( final Map attribs) throws Exception
		{		validate(attribs, new String[]{"objName", "attribName"} );
		final StringBuffer result = new StringBuffer(HEADER);
		result.append(getMethod("getAttribute"));
		result.append(getArgument(attribs, "objName"));
		result.append(getArgument(attribs, "attribName"));
		result.append(CLOSE_METHOD);

		return result.toString();
	}

		private static String formatSetAttribute( final Map attribs)throws Exception
		{ validate(attribs, new String[]{"objName","attribName", "value"});
		final StringBuffer result = new StringBuffer(HEADER);
		result.append(getMethod("setAttribute"));
		result.append(getArgument(attribs, "objName"));
		result.append(getArgument(attribs, "attribName"));
		result.append(getArgument(attribs, "value"));
		result.append(CLOSE_METHOD);

		return result.toString();
	}

        private static String formatAddObserver( final Map attribs)throws Exception{
		validate(attribs, new String[]{"objName","event","observer"});
		final StringBuffer result = new StringBuffer(HEADER);
		result.append(getMethod("addObserver"));
		result.append(getArgument(attribs, "objName"));
		result.append(getArgument(attribs, "event"));
		result.append(getArgument(attribs, "observer"));
		result.append(CLOSE_METHOD);

		return result.toString();
	}

		private static String formatRemoveObserver(final Map attribs)throws Exception
		{		validate(attribs, new String[]{"objName","event","observer"});
		final StringBuffer result = new StringBuffer(HEADER);
		result.append(getMethod("removeObserver"));
		result.append(getArgument(attribs, "objName"));
		result.append(getArgument(attribs, "event"));
		result.append(getArgument(attribs, "observer"));
		result.append(CLOSE_METHOD);
		return result.toString();
	}

		/**
		 * <p>Serializes the element's contents, probably for later deserialization.
		 * @param element the element to be serialized.
		 * @return the serialized element's contents.
		 * @throws SAXException if the element has an unkown type.
		 */              
		public static String serializeElement(Object element) throws SAXException
		{		StringBuffer buffer = new StringBuffer();

		// Integer is tested before Number, so only other Number types fall to DoubleElem; for
		// example, Long 3 becomes <DoubleElem>3.0</DoubleElem>.
		if (element instanceof Integer)
			buffer.append("<IntegerElem>"+ ((Integer)element).intValue()+"</IntegerElem>");
		else if (element instanceof String)
		{ 
			// For example, the string a<b becomes <StringElem>a&lt;b</StringElem>.
			buffer.append("<StringElem>" + escapeControlCharacters(element.toString())+"</StringElem>");
		}
		else if (element instanceof Boolean)
			buffer.append("<BooleanElem>"+ ((Boolean)element).booleanValue()+"</BooleanElem>");      
		else if (element instanceof Number){
			buffer.append("<DoubleElem>"+((Number)element).doubleValue()+"</DoubleElem>");
		}			
		else if (element == null) 		buffer.append("<NullElem/>"); 
		else if (element instanceof Map)
		{
				                Map map = ((Map)element);
				                buffer.append("<MapElem>");
				                for (final Iterator i=map.keySet().iterator(); i.hasNext();) 
				                {			final Object keyedObject = i.next();
				               
				                // Each key is written through its string form as the child's name,
				                // and its value is serialized recursively inside the child
				                // element.
				                buffer.append("<child name=\""+keyedObject+"\">");
				                buffer.append(serializeElement(map.get(keyedObject)));
				                buffer.append("</child>");
				}//end for keys()
				buffer.append("</MapElem>");
			}
			else if (element instanceof List){
				List list = (List)element;
                                buffer.append("<ListElem>");

				// List order is kept, and each element is serialized recursively, so nested lists
				// and maps work at any depth.
				for (ListIterator listIterator = list.listIterator(); listIterator.hasNext();)
                                {
                                	buffer.append(serializeElement(listIterator.next()));
                                }
                                buffer.append("</ListElem>");
			}
			else {
                                // Any other type, for example a Character or an array, ends
                                // serialization with this exception.
                                throw new SAXException("Unkown element type: "+element.getClass().getName());
			}

			return buffer.toString();
		} // end serialize Element

		private static String getMethod(final String methodName) {
			return Format.replace(METHOD_TAG, "$methodName", methodName);
		}

		private static String getArgument(final Map attribs, final String name) throws Exception	{
			String replacement;
			String result = Format.replace(ARGUMENT, "$argName", name);

			// Only "params" and "value" become typed elements; other arguments are cast to String,
			// so a non-String value throws ClassCastException.
			if("params".equals(name) || "value".equals(name) )
			{ Object obj = attribs.get( name );
			String resultString="";
			if(LOGGER.isDebugEnabled())
				LOGGER.debug("The class type of the object to be serialized is : "+(obj == null ? null : obj.getClass().getCanonicalName()));
			replacement = serializeElement( attribs.get( name ) );
			}
			else
				replacement = (String) attribs.get( name );

			        return Format.replace( result, "$argValue", replacement );
		}

		/**
		 * <p>Updates the string s, replacing all escapable characters (the XML special
		 * characters) with their substitution values.
		 * @param s the string to be updated.
		 * @return the updated string.
		 */
          
		private static String escapeControlCharacters(final String s)		{
			String result = s;
			// Each replacement runs over the whole string before the next one, which is why the
			// array order matters.
			for ( int i = 0; i < _escapableCharacters.length; ++i)	result = Format.replace(result, _escapableCharacters[i], _replacementCharacters[i]);
			return result;
		}
		// Ensure that we have all the data = we require
		private static void validate(final Map hashmap, final String args[]) throws Exception
		{	for (int i = 0; i < args.length; i++)
		{if (hashmap.containsKey(args[i]) == false)	
		{	
			// Stops at the first missing key, so later missing keys are not reported.
			if( LOGGER.isDebugEnabled() ) 	LOGGER.debug("Attributes does not contain required key: " + args[i] );

			throw new Exception("Attributes does not contain required key: " + args[i]);
		}
}
}
}
}
