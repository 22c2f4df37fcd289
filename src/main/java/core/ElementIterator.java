package core;

/**
 * Iterates over the children of an Element; nextName()/nextIndex() name the child that the next
 * call of next() returns. Every method throws NoSuchElementException past the last child.
 */
public interface ElementIterator
{
    boolean hasNext();

    /** the next child, unevaluated */
    Element next() throws NoSuchElementException;

    /** the next child, evaluated with the given arguments */
    Element next(ListElem matchArgs) throws NoSuchElementException;

    /**
     * Only peeks at the coming child without advancing, so repeated calls before next() name the
     * same child.
     */
    String nextName() throws NoSuchElementException;

    int nextIndex() throws NoSuchElementException;
}
