package com.dranotia.ctt.sydavel.parser;

import com.dranotia.ctt.util.ResourceLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *  Class is used to load a core script for CTT.
 */
public class SydaVelFileLoader
{
    /** Logger */
    private static final Logger LOGGER = Logger.getLogger(SydaVelFileLoader.class);


    /**
     * Loads a core script file from the passed in path.
     *
     * @param   sydaVelFilePath Path to the core script file
     *
     * @return  The map of sequential collections containing commands from the core script file.
     *          The name of the collection is used as the key.
     */
    public static Map<String, Object> loadSydaVel(final String sydaVelFilePath)
    {
        InputStream inputStream = null;

        try
        {
            final StringBuffer stringBuffer = new StringBuffer();
            final byte buffer[] = new byte[1024];
            // If no resource is found and this returns null, the read below throws and the method
            // returns null through the catch.
            inputStream = ResourceLoader.getResourceAsStream(sydaVelFilePath);
            int n = -1;
            while ((n = inputStream.read(buffer, 0, buffer.length)) != -1)
            {
                // append all the characters to String Buffer
                stringBuffer.append(new String(buffer, 0, n));
            }
            // ensures the close
            inputStream.close();
            // combine the all byte data coming from file read.
            final ByteArrayInputStream byteInputStream = new ByteArrayInputStream(stringBuffer.toString().getBytes());
            final SydaVelParser parser = new SydaVelParser();
            parser.setLexer(new SydaVelLexer(byteInputStream));
            // Parses the whole stream; any parse failure lands in the catch below.
            parser.grammerUnit();
            return parser.getMapsCollection();
        }
        catch (final Exception e)
        {
            LOGGER.error("loadSydaVel(String)- Unable to parse sydavel file! (" + sydaVelFilePath
                                                                + ") :" + e.getMessage());
            e.printStackTrace();
            // Every failure, whether I/O or parsing, becomes a null return, so callers must check
            // for null.
            return null;
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    // A second close after the normal path is harmless; errors from it are ignored
                    // so they cannot hide the result.
                    inputStream.close();
                }
                catch (final Exception e)
                {
                    // do nothing intentionally
                }
            }
        }
    }

}
