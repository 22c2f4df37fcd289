package beans;

/** One option of a select list (html:options collection with label and value properties), ordered by label. */
public class SelectOptionBean implements Comparable {
    private String label;
    private String value;

    public SelectOptionBean(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {return label;}
    public String getValue() {return value;}

    /**
     * Orders by label alone, case-sensitively. A null label, or an argument of another type,
     * throws.
     */
    public int compareTo(Object o) {
        return label.compareTo(((SelectOptionBean)o).label);
    }
}
