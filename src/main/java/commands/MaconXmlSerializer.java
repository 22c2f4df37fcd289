package commands;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.NumberElem;
import core.StringElem;
import core.TerminalElem;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.dranotia.ctt.translator.XmlSerializer;
import com.dranotia.ctt.translator.impl.xmlparser.XmlCompiler;

import util.SearchAndReplace;

/**
 * Serializes and deserializes macon command objects. A macon command object is
 * struct that may contain strings, ints, nested structs, and lists.
 */
public class MaconXmlSerializer implements XmlSerializer
{
   /**
    * Turns macon command tables into XML documents and parses such documents back into Element
    * trees.
    */
   public MaconXmlSerializer()
   {
      super();
   }

   /**
    * This is the public interface for serializing macon commands. See
    * <code>Formatter.formatAttributes()</code> for details.
    */
   public String serialize(Object attributeTable) throws SAXException
   {      
      // Any failure, including an unknown methodName or a non-Hashtable argument, is wrapped in
      // SAXException.
      try
      {
         return Formatter.formatAttributes((Hashtable)attributeTable);
      }
      catch (Exception e)
      {
         throw new SAXException(e);
      }
   }

   /**
    * Serializes an element. The data may contain nested structs, lists,
    * strings, etc. The data is contained in <code>Element</code> instances.
    * 
    * @param data -
    *           the element to be serialized.
    */
   public String serializeElement(Element data) throws SAXException
   {
      return Formatter.serializeElement(data);
   }

   /**
    * Deserializes the macon command represented by the input parameter
    * 'bytearray'. The resulting data structure is returned in the user supplied
    * 'context' object.
    * 
    * @param context -
    *           a valid java.util.Hashtable
    */
   public Object deserialize(byte[] bytearray, Object context) throws SAXException
   {
      Element root = null;
      Hashtable data = null;

      // if the user supplied a valid hashtable, store the parsed
      // structure under "data" in that hashtable and return it

      if (context != null)
      {
         // With a context, the result is the caller's table with the parsed tree under "data";
         // without one, a new table is built from the root's children.
         data = (Hashtable)context;

         // addObserver, removeObserver and setAttribute documents are not parsed; their "data" is
         // set to the NullElem instance.
         if (isDeserializeable(data))
         {
            root = deserialize(bytearray);
            data.put("data", root);
         }
         else
         {
            data.put("data", NullElem.getInstance());
         }
         root = null;
      }
      else
      {
         root = deserialize(bytearray);
         data = rebuildContext(root);
      }

      return data;
   }

   /**
    * Deserializes the xml represented by the type 'Element'. Unlike the
    * contract contained in the method above this one will deserialize any type
    * of element
    * 
    * @param bytearray -
    *           the xml containing a serialized object
    */
   public Element deserialize(byte[] bytearray) throws SAXException
   {
      return deserialize(new ByteArrayInputStream(bytearray));
   }

   /**
    * Deserializes the xml supplied by the inputstream
    *
    * @param inputstream -
    *           the input stream containing the xml representing the object
    */
   public Element deserialize(InputStream inputstream) throws SAXException
   {
      try
      {
         // A fresh SAX parser and XmlCompiler are made per call, so calls share no parser state.
         SAXParserFactory factory = SAXParserFactory.newInstance();
         factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
         XMLReader parser = factory.newSAXParser().getXMLReader();
         parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
         parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         XmlCompiler compiler = new XmlCompiler();

         parser.setContentHandler(compiler);
         parser.parse(new InputSource(new BufferedInputStream(inputstream)));

         return toElement(compiler.getRootElement());
      }
      catch (IOException e)
      {
         throw new SAXException(e);
      }
      catch (SAXException e)
      {
         throw e;
      }
      catch (Exception e)
      {
         throw new SAXException(e);
      }
   }

   /**
    * Turns the compiler's maps, lists and values into the matching elements.
    */
   private static Element toElement(Object value)
   {
      if (value == null)
         return NullElem.getInstance();
      if (value instanceof Map)
      {
         MapElem map = new MapElem();
         for (Iterator i = ((Map)value).entrySet().iterator(); i.hasNext();)
         {
            Map.Entry entry = (Map.Entry)i.next();
            map.addChild((String)entry.getKey(), toElement(entry.getValue()));
         }
         return map;
      }
      if (value instanceof List)
      {
         ListElem list = new ListElem();
         for (Iterator i = ((List)value).iterator(); i.hasNext();)
            list.add(toElement(i.next()));
         return list;
      }
      if (value instanceof Boolean)
         return ((Boolean)value).booleanValue() ? BooleanElem.TRUE : BooleanElem.FALSE;
      if (value instanceof Integer)
         return new IntegerElem((Integer)value);
      if (value instanceof Number)
         return new NumberElem((Number)value);
      if (value instanceof byte[])
         return new StringElem(new String((byte[])value));
      return new StringElem(value.toString());
   }

   /**
    * Converts an element containing a struct to its corresponding hashtable
    * representation.
    * 
    * @param element -
    *           the canonical representation of the macon command.
    */
   private Hashtable rebuildContext(Element element)
   {
      Enumeration e;
      Hashtable contextTable = new Hashtable();
      String child;

      // Each child of the root becomes one table entry under its child name; the root must be a
      // struct with named children.
      for (e = element.getChildNames(); e.hasMoreElements();)
      {
         child = (String)e.nextElement();
         contextTable.put(child, element.getChild(child));
      }

      return contextTable;
   }

   /**
    * Decides whether a document should be deserialized for further
    * processing. Ignores callback commands.
    */
   private boolean isDeserializeable(Hashtable table)
   {
      // A missing methodName yields null, which matches none of the names, so the document is
      // parsed.
      String method = (String)table.get("methodName");
      boolean bDeserialize = true;

      if ("addObserver".equals(method) || "removeObserver".equals(method) || "setAttribute".equals(method))
      {
         bDeserialize = false;
      }

      return bDeserialize;
   }

   /**
    * A utility class for formatting a maconhashtable into its xml equivalent.
    */
   private static class Formatter
   {
      /**
       * Static helpers that build command documents from string templates.
       */
      Formatter()
      {}

      //
      // All available macon tags
      //
      private static final String HEADER = "<?xml version=\"1.0\"?>";

      private static final String METHOD_TAG = "<method name=\"$methodName\" requestID=\"1\">";

      private static final String ARGUMENT = "<arg name=\"$argName\">$argValue</arg>";

      private static final String CLOSE_METHOD = "</method>";

      //
      // list of all commands currently supported:
      //
      // callRule
      // callMethod
      // getAttribute
      // setAttribute
      // addObserver
      // removeObserver
      //
      // for each command there is a format method that builds
      // a document from string templates by calling
      // util.SearchAndReplace.replace
      //
      // Here is an example of what the template looks like :
      //
      // "<method name=\"addObserver\" requestID=\"1\">
      // <arg name=\"objName\">$argValue</arg>
      // <arg name=\"event\">$argValue</arg>
      // <arg name=\"observer\">$argValue</arg>
      // </method>"
      //
      // getMethod simply replaces the word $methodName with the passed
      // in string. getArgument takes the argument name and replaces
      // $argName and $argValue with the name and the value stored in the
      // Hashtable for that parameter.

      private static String[] _escapableCharacters =
      {
         "&", "'", "\"", "<", ">"
      };

      /**
       * Must stay index-aligned with _escapableCharacters; entry j replaces character j.
       */
      private static String[] _replacementCharacters =
      {
         "&amp;", "&apos;", "&quot;", "&lt;", "&gt;"
      };

      /**
       * Routing function that redirects the data contained in the hashtable to
       * its xml equivalent. It's currently only used for serialization.
       * 
       * @param attributes
       *           -- a hashtable containing all the data to be serialized
       */
      public static String formatAttributes(Hashtable attributes) throws Exception
      {
         // The methodName picks the template; any other value, including null, throws.
         String methodName = (String)attributes.get("methodName");

         //
         // create the appropriate document
         //
         if ("callRule".equals(methodName))
         {
            return formatCallRule(attributes);
         }
         else if ("callMethod".equals(methodName))
         {
            return formatCallMethod(attributes);
         }
         else if ("getAttribute".equals(methodName))
         {
            return formatGetAttribute(attributes);
         }
         else if ("setAttribute".equals(methodName))
         {
            return formatSetAttribute(attributes);
         }
         else if ("addObserver".equals(methodName))
         {
            return formatAddObserver(attributes);
         }
         else if ("removeObserver".equals(methodName))
         {
            return formatRemoveObserver(attributes);
         }
         else
         {
            throw new Exception("Unrecognized methodName: " + methodName);
         }
      }

      /**
       * Retrieves the document necessary for a callRule command
       */
      private static String formatCallRule(Hashtable attribs) throws Exception
      {
         StringBuffer docbuffer = new StringBuffer();
         String methodName = "callRule";

         docbuffer.append(HEADER);
         docbuffer.append(getMethod(methodName));

         docbuffer.append(getArgument(attribs, "ruleName"));
         docbuffer.append(getArgument(attribs, "params"));
         docbuffer.append(CLOSE_METHOD);

         return docbuffer.toString();
      }

      /**
       * Retrieves the document necessary for a callMethod command
       */
      private static String formatCallMethod(Hashtable attribs) throws Exception
      {
         StringBuffer docbuffer = new StringBuffer();
         String methodName = "callMethod";

         docbuffer.append(HEADER);
         docbuffer.append(getMethod(methodName));
         docbuffer.append(getArgument(attribs, "objName"));
         docbuffer.append(getArgument(attribs, "method"));
         docbuffer.append(getArgument(attribs, "params"));
         docbuffer.append(CLOSE_METHOD);

         return docbuffer.toString();
      }

      /**
       * Retrieves the document necessary for a getAttribute command
       */
      private static String formatGetAttribute(Hashtable attribs) throws Exception
      {
         StringBuffer docbuffer = new StringBuffer();
         String methodName = "getAttribute";

         docbuffer.append(HEADER);
         docbuffer.append(getMethod(methodName));
         docbuffer.append(getArgument(attribs, "objName"));
         docbuffer.append(getArgument(attribs, "attribName"));
         docbuffer.append(CLOSE_METHOD);

         return docbuffer.toString();
      }

      /**
       * Retrieves the document necessary for a setAttribute command
       */
      private static String formatSetAttribute(Hashtable attribs) throws Exception
      {
         StringBuffer docbuffer = new StringBuffer();
         String methodName = "setAttribute";

         docbuffer.append(HEADER);
         docbuffer.append(getMethod(methodName));
         docbuffer.append(getArgument(attribs, "objName"));
         docbuffer.append(getArgument(attribs, "attribName"));
         docbuffer.append(getArgument(attribs, "value"));
         docbuffer.append(CLOSE_METHOD);

         return docbuffer.toString();
      }

      /**
       * Retrieves the document necessary for a addObserver command
       */
      private static String formatAddObserver(Hashtable attribs) throws Exception
      {
         StringBuffer docbuffer = new StringBuffer();
         String methodName = "addObserver";

         docbuffer.append(HEADER);
         docbuffer.append(getMethod(methodName));
         docbuffer.append(getArgument(attribs, "objName"));
         docbuffer.append(getArgument(attribs, "event"));
         docbuffer.append(getArgument(attribs, "observer"));
         docbuffer.append(CLOSE_METHOD);

         return docbuffer.toString();
      }

      /**
       * Retrieves the document necessary for a removeObserver command.
       */
      private static String formatRemoveObserver(Hashtable attribs) throws Exception
      {
         StringBuffer docbuffer = new StringBuffer();
         String methodName = "removeObserver";

         docbuffer.append(HEADER);
         docbuffer.append(getMethod(methodName));
         docbuffer.append(getArgument(attribs, "objName"));
         docbuffer.append(getArgument(attribs, "event"));
         docbuffer.append(getArgument(attribs, "observer"));
         docbuffer.append(CLOSE_METHOD);

         return docbuffer.toString();
      }

      /**
       * Serializes an element containing one or more nested structs.
       */
      public static String serializeElement(Element element) throws SAXException
      {
         StringBuffer docbuffer = new StringBuffer();

         // Terminal types are checked in this order; an unknown TerminalElem subclass produces an
         // empty string.
         if (element instanceof TerminalElem)
         {
            //
            // its a terminal, i.e. a double, an int, a string.
            //
            if (element instanceof IntegerElem)
            {
               docbuffer.append("<IntegerElem>").append(element.intValue());
               docbuffer.append("</IntegerElem>");
            }
            else if (element instanceof StringElem)
            {
               docbuffer.append("<StringElem>").append(escapeControlCharacters(element.stringValue()))
                  .append("</StringElem>");
            }
            else if (element instanceof BooleanElem)
            {
               docbuffer.append("<BooleanElem>").append(element.booleanValue());
               docbuffer.append("</BooleanElem>");
            }
            else if (element instanceof NumberElem)
            {
               // Every NumberElem that is not an IntegerElem is written as DoubleElem.
               docbuffer.append("<DoubleElem>").append(element.numberValue());
               docbuffer.append("</DoubleElem>");
            }
            else if (element instanceof NullElem)
            {
               docbuffer.append("<NullElem/>");
            }
         }
         else if (element instanceof MapElem)
         {
            //
            // its a map, i.e. a struct
            //
            MapElem mapElem = (MapElem)element;

            docbuffer.append("<MapElem>");

            Enumeration elems = mapElem.getChildNames();

            while (elems.hasMoreElements())
            {
               String key = (String)elems.nextElement();

               // Child names are escaped because they sit inside an attribute value.
               docbuffer.append("<child name=\"").append(key == null ? null : escapeControlCharacters(key))
                  .append("\">");
               docbuffer.append(serializeElement(mapElem.getChild(key)));
               docbuffer.append("</child>");
            }

            docbuffer.append("</MapElem>");
         }
         else if (element instanceof ListElem)
         {
            //
            // its a list
            //
            ListElem listElem = (ListElem)element;
            ElementIterator iterator;

            docbuffer.append("<ListElem>");
            // iterator(true) is how the list's children are walked here; each child is serialized
            // recursively.
            iterator = listElem.iterator(true);

            while (iterator.hasNext())
            {
               docbuffer.append(serializeElement(iterator.next()));
            }

            docbuffer.append("</ListElem>");
         }
         else
         {
            //
            // we have no idea what we've got
            //
            throw new SAXException("Unkown element type: " + element.getClass().getName());
         }

         return docbuffer.toString();
      }

      /**
       * Creates a method signature/tag for the macon command.
       */
      private static String getMethod(String methodName)
      {
         // Only methodName is substituted; requestID is always written as 1.
         return SearchAndReplace.replace(METHOD_TAG, "$methodName", methodName);
      }

      /**
       * Creates an Attribute signature/tag for the macon command.
       */
      private static String getArgument(Hashtable attributes, String paramName) throws Exception
      {
         String arg = SearchAndReplace.replace(ARGUMENT, "$argName", paramName);

         // Only params and value may carry Element data; every other argument must be a String and
         // is escaped.
         if (!"params".equals(paramName) && !"value".equals(paramName))
         {
            String value = (String)attributes.get(paramName);

            // A missing value is passed to SearchAndReplace as null.
            return SearchAndReplace.replace(arg, "$argValue", value == null ? null : escapeControlCharacters(value));
         }

         // params and value hold element data that is serialized as nested xml
         Object data = attributes.get(paramName);
         String param = "";

         // Plain String and Integer values are wrapped in StringElem and IntegerElem so they
         // serialize like element data.
         if (data instanceof Element)
         {
            Element root = (Element)attributes.get(paramName);

            param = serializeElement(root);
         }
         else if (data instanceof String)
         {
            Element newRoot = new StringElem((String)data);

            param = serializeElement(newRoot);
         }
         else if (data instanceof Integer)
         {
            Element newRoot = new IntegerElem(((Integer)data).intValue());

            param = serializeElement(newRoot);
         }
         else
         {
            // A missing params or value entry leaves data null, and this line then throws
            // NullPointerException.
            throw new Exception("Unable to serialize class type: " + data.getClass().getName());
         }

         // The nested XML is inserted unescaped; it is already markup.
         return SearchAndReplace.replace(arg, "$argValue", param);
      }

      /**
       * Utility method for escaping xml markup characters that would otherwise
       * make the xml document ill-formed.
       * @param str -
       *           the string that to be sanitized
       */
      private static String escapeControlCharacters(String str)
      {
         String newStr = str;
         String psrc, pdest;

         for (int j = 0; j < _escapableCharacters.length; j++)
         {
            psrc = _escapableCharacters[j];
            pdest = _replacementCharacters[j];

            newStr = SearchAndReplace.replace(newStr, psrc, pdest);
         }

         return newStr;
      }

      /**
       * Utility that parses the hashtable, looking for an element that
       * corresponds to the passed in name.
       * @param table -
       *           the hashtable that contains all the data that has to be
       *           compiled
       * @param names -
       *           a list of names that would describe an element in the
       *           hashtable
       */
      private static void validate(Hashtable table, String[] names) throws Exception
      {
         // Throws on the first required name that the table lacks; an empty names array always
         // passes.
         for (int j = 0; j < names.length; j++)
         {
            if (!table.containsKey(names[j]))
            {
               throw new Exception("Attributes does not contain required key: " + names[j]);
            }
         }
      }
   }
}
