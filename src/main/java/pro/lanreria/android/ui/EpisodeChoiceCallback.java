/*
 * Closes the picker on the first non-null value it receives; a null value leaves the picker open.
 * Returning Unit lets Kotlin treat it as an (Any?) -> Unit.
 */
package pro.lanreria.android.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs on every App.sharedState change seen by the episode picker (index 3): once an episode has
 * been chosen the picker closes and the player takes over.
 */
public final class EpisodeChoiceCallback implements Function1<Object, Unit> {
    private final int index;
    private final EpisodeSelectionActivity activity;

    public EpisodeChoiceCallback(int index, EpisodeSelectionActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public Unit invoke(Object value) {
        if (value != null) {
            activity.finish();
        }
        return Unit.INSTANCE;
    }
}
