/*
 * Adapts a Kotlin Function1 to an androidx Observer so a lambda can be registered on LiveData;
 * onChanged hands each value straight on and drops the function's result.
 */
package callbacks;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

/**
 * Lets a Kotlin function observe LiveData (index 1: every value is passed on).
 */
public final class CallbackWrapper implements Observer<Object> {
    private final int index;
    private final Function1<Object, ?> function;

    public CallbackWrapper(int index, Function1<Object, ?> function) {
        this.index = index;
        this.function = function;
    }

    @Override
    public void onChanged(Object value) {
        function.invoke(value);
    }
}
