/*
 * Zero-argument function that returns the default view-model creation extras of the activity
 * hosting the fragment it was given. This lets a view model be built from the activity's extras
 * rather than the fragment's.
 */
package app.download.store;

public final class ActivityViewModelExtrasProvider extends kotlin.jvm.internal.Lambda<androidx.lifecycle.viewmodel.CreationExtras> implements kotlin.jvm.functions.Function0<androidx.lifecycle.viewmodel.CreationExtras> {
    public final Object activity;

    public ActivityViewModelExtrasProvider(Object activity) {
        // super(0) records the arity of this lambda as zero arguments.
        super(0);
        this.activity = activity;
    }

    /**
     * activity must be an androidx.fragment.app.Fragment when this runs, or the cast throws.
     */
    @Override // kotlin.jvm.functions.Function0
    public final androidx.lifecycle.viewmodel.CreationExtras invoke() {
        return ((androidx.fragment.app.Fragment) this.activity).requireActivity().getDefaultViewModelCreationExtras();
    }
}
