package melrelor.analytics2;

/**
 * Process-wide custom properties of UT reports: the JSON set by commitProperties goes out as
 * reserve5 of every report built after it.
 */
public final class PropertyCollector {

    private static final PropertyCollector INSTANCE = new PropertyCollector();

    private final EventReport.ReserveParams reserveParams = new EventReport.ReserveParams();

    private PropertyCollector() {
    }

    public static PropertyCollector getInstance() {
        return INSTANCE;
    }

    public synchronized void setProperties(String propertiesJson) {
        reserveParams.reserve5 = propertiesJson == null ? "" : propertiesJson;
    }

    public synchronized EventReport.ReserveParams getReserveParams() {
        return reserveParams;
    }
}
