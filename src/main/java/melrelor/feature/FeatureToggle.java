/*
 * Exposes one shared toggle whose enabled state simply mirrors NewSpaceStrategy's mix-strategy
 * flag.
 */
package melrelor.feature;

import melrelor.im.NewSpaceStrategy;

public class FeatureToggle {

    public static final FeatureToggle instance = new FeatureToggle();

    private FeatureToggle() {
    }

    public boolean isEnabled() {
        return NewSpaceStrategy.INSTANCE.isMixStrategyEnabled();
    }
}
