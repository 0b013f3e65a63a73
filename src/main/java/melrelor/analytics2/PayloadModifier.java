/*
 * Hook that EventReport.report calls to edit the collected common fields before serialization.
 */
package melrelor.analytics2;

public interface PayloadModifier {

    void modify(EventReport.CommonParams params);
}
