/*
 * One class serves the picker's three buttons, told apart by index. The season buttons only move
 * the spinner's selection, and the spinner's own listener then lists that season.
 */
package episodes;

import android.view.View;
import android.widget.Spinner;

import pro.lanreria.android.ui.EpisodeSelectionActivity;

/**
 * Clicks of the episode picker: 0 closes it, 1 shows the previous season, 2 the next one.
 */
public final class EpisodeSelectionClickListener implements View.OnClickListener {
    private final EpisodeSelectionActivity activity;
    private final int index;

    public EpisodeSelectionClickListener(EpisodeSelectionActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (index == 0) {
            activity.finish();
            return;
        }
        Spinner spinner = (Spinner) activity.binding.spinner;
        // Example: with 4 seasons and the third selected (position 2), index 1 gives 1 and index 2
        // gives 3. Any index other than 0 or 1 counts as next.
        int position = spinner.getSelectedItemPosition() + (index == 1 ? -1 : 1);
        // The first and the last season stay where they are.
        if (position >= 0 && position < spinner.getCount()) {
            spinner.setSelection(position);
        }
    }
}
