package framework.upload;

/**
 * 跟据不同升级策略的基类
 *
 */
public abstract class BaseUploader<T> implements Uploader<T> {
}
