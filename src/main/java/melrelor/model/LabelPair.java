/*
 * Public image and text strings with no constructor logic; both start as null.
 */
package melrelor.model;

public class LabelPair {

    public String image;
    public String text;
}
