/*
 * Copies the plain files of a directory into a target directory, and copies subdirectories too
 * when recursive is set. copyDirectory checks the source, recreates each subdirectory under the
 * target in recursive mode, and sends each file to copySingleFile. copySingleFile creates the
 * target directory if needed and streams the bytes through copyInputStream.
 */
package util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier
{
    private static final String TRACE_KEY = "util";

    public static void copyDirectory( File in, File outDir ) throws IllegalArgumentException , IOException
    {
        // In non-recursive mode, subdirectories of in are skipped entirely.
        copyDirectory( in , outDir, false );
    }

    public static void copyDirectory( File in, File outDir, boolean recursive ) throws IllegalArgumentException, IOException
    {
        if( !in.exists() )
        {
            throw new IllegalArgumentException( in + " does not exist" );
        }
        if( !in.isDirectory() )
        {
            throw new IllegalArgumentException( in + " is not a directory" );
        }

        File[] files = in.listFiles();
        for( int i = 0 ; i < files.length ; i++ )
        {
            File file = files[ i ];
            File out = new File( outDir, file.getName() );

            if( file.isDirectory() )
            {
                if( recursive )
                {
                    // mkdirs returns false when the directory already exists, so the isDirectory
                    // check lets an existing target through.
                    if( !out.mkdirs() && !out.isDirectory() )
                    {
                        throw new IOException( "Unable to create directory: " + out );
                    }
                    FileCopier.copyDirectory( file, out, true );
                }
            }
            else
            {
                // Each file lands directly in outDir under its own name, and FileOutputStream
                // overwrites any existing file of that name.
                copySingleFile(file, outDir);
            }
        }
    }

    public static void copySingleFile(File in, File outDir) throws IOException
    {
        if (!in.exists())
            throw new IOException( in + " does not exist" );

        if (!outDir.exists())
        {
            boolean created = outDir.mkdirs();
            if ( !created )
            {
                throw new IOException( "Unable to create directory: " + outDir );
            }
        }

        File out = new File( outDir, in.getName() );
        copyInputStream( new FileInputStream( in ) , new BufferedOutputStream( new FileOutputStream( out ) ) );

        if ( !out.exists() )
        {
            throw new IOException( "Unable to create file: " + out );
        }
    }

    private static void copyInputStream( InputStream in , OutputStream out ) throws IOException
    {
        try
        {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, ending the loop, and each pass writes only the len
            // bytes just read.
            while ( ( len = in.read( buf ) ) >= 0 )
            {
                out.write( buf , 0 , len );
            }
        }
        finally
        {
            in.close();
            // Closing out also flushes any bytes still held by the BufferedOutputStream.
            out.close();
        }
    }
}
