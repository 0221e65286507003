// Stand-in for androidx.databinding.ObservableField (data-binding runtime, not served): a value holder.
package androidx.databinding;

public class ObservableField<T> {
    private volatile T value;

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
