/*
 * Holds no members; the private constructor only blocks instantiation.
 */
package melrelor.config4;

/**
 * 常量定义
 */
final public class ConstantsHolder {

    private ConstantsHolder() {
        //禁止实例化
    }
}
