package beans;

import java.util.Comparator;

/* Compares 2 Parameters and sorts them alphabetically by key, ignoring case */
class ParamComparator implements Comparator
{
        public boolean equals(Object obj) {return false;}
        
        /* actual comparison */
        public int compare(Object object1, Object object2)
        {
                Parameter p1 = (Parameter)object1;
                Parameter p2 = (Parameter)object2;
                
                String key1 = p1.getKey();
                String key2 = p2.getKey();
                
                // A null key throws NullPointerException. Keys differing only in case compare
                // equal and keep their input order under Collections.sort.
                return key1.compareToIgnoreCase(key2);
        }
}
