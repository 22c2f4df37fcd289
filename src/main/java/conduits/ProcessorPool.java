package conduits;

/**
 * Names a group of processors of one class and how many of them it may hold.
 */
public class ProcessorPool
{
   private final String _className;
   private final String _group;
   private final int _capacity;

   public ProcessorPool(String className, String group, int capacity)
   {
      _className = className;
      _group = group;
      _capacity = capacity;
   }

   /**
    * Prints group, class name and capacity, e.g. "io: Worker x4".
    */
   public String toString()
   {
      return _group + ": " + _className + " x" + _capacity;
   }
}
