package sydavel.parser;

import core.Element;

import java.io.Serializable;

/**
 * A named element as the parser hands it to remote listeners (a bare "name;" statement).
 */
public class ExternalizedElement implements Serializable {
    private String _name;
    /**
     * Serializing this object also serializes _element, so the element's classes must be
     * serializable for a send to succeed.
     */
    private Element _element;

    public ExternalizedElement(String name, Element element) {
        _name = name;
        _element = element;
    }

    public String getName() {
        return _name;
    }

    public Element getElement() {
        return _element;
    }
}
