/*
 * seasons lists season numbers in the spinner's item order, so a position maps straight to a
 * season. The presenter is created on the first selection, which the spinner reports by itself
 * once it is laid out, so the first season is listed without a tap.
 */
package episodes;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import pro.lanreria.android.ui.EpisodeSelectionActivity;

/**
 * A season picked in the spinner becomes the activity's season and its episodes are listed.
 */
public final class SeasonSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final List<Integer> seasons;
    private final EpisodeSelectionActivity activity;

    public SeasonSpinnerListener(List<Integer> seasons, EpisodeSelectionActivity activity) {
        this.seasons = seasons;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // If seasons is shorter than the spinner's items, this throws IndexOutOfBoundsException.
        activity.season = seasons.get(position);
        if (activity.presenter == null) {
            activity.presenter = new EpisodeSelectionPresenter(activity);
        }
        activity.presenter.showSeason(activity.season);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
