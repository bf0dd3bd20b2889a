/*
 * Builds one season's episode list from the current item's series links and shows it in the
 * picker's RecyclerView. showSeason runs each time the spinner selects a season; every call
 * installs a new adapter, while the layout manager is set only on the first call. A tapped row
 * passes its season and episode to choose, which is what the observer of App.sharedState reacts
 * to.
 */
package episodes;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

import pro.lanreria.android.App;
import pro.lanreria.android.data.SeriesLink;
import pro.lanreria.android.data.TopLink;
import pro.lanreria.android.ui.EpisodeSelectionActivity;

/**
 * Lists the episodes of a season; the one tapped goes to App.sharedState as (season, episode),
 * where the player picks it up.
 */
public final class EpisodeSelectionPresenter {
    private final EpisodeSelectionActivity activity;

    public EpisodeSelectionPresenter(EpisodeSelectionActivity activity) {
        this.activity = activity;
    }

    public void showSeason(int season) {
        // One row per episode number, however many qualities of it there are.
        List<Integer> episodes = new ArrayList<>();
        // Every link whose season matches contributes, so a season spread over several links is
        // merged into one list.
        for (SeriesLink link : activity.currentItem.getLinks().getSeriesLinks()) {
            if (link.getSeasonNumber() != season) {
                continue;
            }
            for (TopLink episodeLink : link.getItems()) {
                // Duplicates add just one row. Example: links holding episodes 3, 1, 3 give 3, 1
                // here, and 1, 3 after sorting.
                if (!episodes.contains(episodeLink.getEpisodeNumber())) {
                    episodes.add(episodeLink.getEpisodeNumber());
                }
            }
        }
        // Rows follow episode number, not link order.
        Collections.sort(episodes);
        RecyclerView recyclerView = (RecyclerView) activity.binding.recyclerView;
        // Later seasons reuse this manager and only swap the adapter.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
        // The adapter keeps the season it was built for, so a tap reports that season even if
        // activity.season changes afterwards.
        recyclerView.setAdapter(new EpisodeAdapter(season, episodes));
    }

    public void choose(int season, int episode) {
        // The order is (season, episode), and readers of App.sharedState must unpack it the same
        // way.
        App.sharedState.setValue(new Pair<>(season, episode));
    }

    final class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int season;
        private final List<Integer> episodes;

        EpisodeAdapter(int season, List<Integer> episodes) {
            this.season = season;
            this.episodes = episodes;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are plain TextViews made in code, with padding in raw pixels: 48 on the sides
            // and 32 above and below.
            TextView row = new TextView(parent.getContext());
            row.setTextColor(Color.WHITE);
            row.setPadding(48, 32, 48, 32);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int episode = episodes.get(position);
            ((TextView) holder.itemView).setText("قسمت " + episode);
            // The listener is replaced on every bind, so a recycled row always reports the episode
            // it now shows.
            holder.itemView.setOnClickListener(v -> choose(season, episode));
        }

        @Override
        public int getItemCount() {
            return episodes.size();
        }
    }
}
