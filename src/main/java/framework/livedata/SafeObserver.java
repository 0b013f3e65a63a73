/*
 * Wraps another Observer and passes each value on to it. A ClassCastException thrown while the
 * delegate handles the value is printed and goes no further; any other exception still propagates.
 */
package framework.livedata;

import androidx.lifecycle.Observer;

/**
 * 指定泛型的接收不同类型，在运行时会有类型擦除，导致Observer类的onChange会被强制类型转换.
 * 拦截运行时异常({@link ClassCastException})，防止程序崩溃
 *
 */
public class SafeObserver<T> implements Observer<T> {

    private final Observer<T> delegate;

    public SafeObserver(Observer<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onChanged(T value) {
        try {
            delegate.onChanged(value);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }
}
