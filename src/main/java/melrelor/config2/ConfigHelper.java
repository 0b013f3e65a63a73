/*
 * Non-instantiable holder with no members beyond its private constructor.
 */
package melrelor.config2;

public final class ConfigHelper {
    private ConfigHelper(){

    }
}
