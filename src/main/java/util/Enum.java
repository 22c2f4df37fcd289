/*
 * Each instance created from any subclass gets the next ordinal from one counter and joins one
 * list shared by all subclasses, so get(i) returns the i-th instance created overall and size()
 * counts them all.
 */
package util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Enum {  
    protected static int numberOfEnums = 0;
    protected static List list = Collections.synchronizedList(new ArrayList());

    private final String name;
    public String toString() {return name;}

    private final int ordinal;
    public int getOrdinal() { return ordinal; }
    
    public static Enum get( int i ) { return (Enum)list.get( i ); }
    public static int size() { return numberOfEnums; }
    
    public boolean equals( Object object ) {
    	if (this == object) return true;
    	if (object == null) return false;
    	if (getClass() != object.getClass()) return false;
    	Enum other = (Enum)object;
    	// Names are compared by reference, so equal-looking names held in different String objects
    	// do not match.
    	return ordinal == other.ordinal && name == other.name;
    }
    
    protected Enum(String name) {
        this.name = name; 
        // The ordinal is taken before the add, so it equals this instance's index in list.
        this.ordinal = numberOfEnums++;
        list.add( this );
    }   
}
