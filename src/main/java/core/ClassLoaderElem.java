/*
 * Loads missing children on demand by parsing a script file named after the first part of the
 * requested name.
 */
package core;

import java.util.StringTokenizer;

public class ClassLoaderElem extends MapElem
{
    Element getChildRaw(String name)
    {
        try
        {
            return super.getChildRaw(name);
        }
        catch (NoSuchElementException e)
        {
            // Example: a missing "Foo.bar" makes ParseFileStream read "scripts/Foo.cs" before the
            // retry below. If the parse does not define the child, the second lookup throws.
            ListElem args = new ListElem();
            String path;

            path = name;
            path = (new StringTokenizer(path, ".")).nextToken();
            path = "scripts/" + path + ".cs";
            args.add(path);

            ObjectStore.callRule("ParseFileStream", args);

        }

        // Try again
        return super.getChildRaw(name);
    }

    public String getRepresentation()
    {
        return "classloader";
    }

    public String toString()
    {
        return "<ClassLoader>";
    }
}
