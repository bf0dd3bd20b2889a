package app.download.store;

public final class ActivityViewModelExtrasProvider extends n8.i_2 implements m8.a_2 {
    public final Object activity;

    public ActivityViewModelExtrasProvider(Object activity) {
        super(0);
        this.activity = activity;
    }

    /**
     * activity must be an androidx.fragment.app.d0_2 when this runs, or the cast throws.
     */
    @Override // m8.a_2
    public final a1.b_2 invoke() {
        return ((androidx.fragment.app.d0_2) this.activity).H().getDefaultViewModelCreationExtras();
    }
}
