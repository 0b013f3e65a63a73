/*
 * Supplies a String label through a single method.
 */
package melrelor.label;

public interface LabelProvider {
    String getLabel();
}
