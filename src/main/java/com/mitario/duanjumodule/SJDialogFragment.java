/*
 * Builds its whole view in code: a title row, then a five-column grid of buttons in a scroll view,
 * one per episode. newInstance keeps the options in a field, and onCreateView reads them, falling
 * back to empty options when none are set. When it is destroyed, it clears the selector reference
 * held by whichever player class isAdObj names.
 */
package com.mitario.duanjumodule;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.duanjup.cmwhtaqi.R;
import com.mitario.duanjumodule.video.MYMediaFragment;

/**
 * The episode selector a player opens from its episode button: the numbers 1 to "total", the
 * current one ("index", 1-based) marked, those not in "freeSets" shown apart as locked. A tap
 * moves the player that opened it (isAdObj picks which) to that episode and closes the selector.
 * Each number's button is tagged with its Integer episode number.
 */
public class SJDialogFragment extends DialogFragment {
    /**
     * Episodes per grid row; for example, 12 episodes fill rows of 5, 5 and 2.
     */
    private static final int COLUMNS = 5;
    private JSONObject mOptions;
    /**
     * Set by the opener: true routes taps and the cleanup in onDestroy to CSJAdMediaFragment,
     * false to MYMediaFragment.
     */
    public boolean isAdObj;

    public static SJDialogFragment newInstance(JSONObject options, String callback) {
        SJDialogFragment fragment = new SJDialogFragment();
        fragment.mOptions = options;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the view adds its own title row.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        JSONObject options = mOptions == null ? new JSONObject() : mOptions;
        // A missing total gives 0, so no buttons are made. A missing index gives 0, which matches
        // no episode, so none is marked current.
        int total = options.getIntValue("total");
        int current = options.getIntValue("index");
        JSONArray freeSets = options.getJSONArray("freeSets");

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // ARGB colour: black at about 90% opacity (alpha 0xE6 of 0xFF).
        root.setBackgroundColor(0xE6000000);
        TextView title = new TextView(inflater.getContext());
        title.setText(options.getString("title") + " · " + getString(R.string.episodes_title));
        title.setTextColor(Color.WHITE);
        root.addView(title);

        GridLayout grid = new GridLayout(inflater.getContext());
        grid.setColumnCount(COLUMNS);
        for (int episode = 1; episode <= total; episode++) {
            // Without a freeSets array every episode counts as free; with one, an episode is
            // locked unless it is listed. Example: freeSets [1,2,3] with total 6 locks episodes 4,
            // 5 and 6.
            boolean locked = freeSets != null && !freeSets.contains(episode);
            Button button = new Button(inflater.getContext());
            button.setTag(episode);
            button.setText(locked ? getString(R.string.episode_locked, episode) : String.valueOf(episode));
            button.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.episode_text));
            // The current-episode colour takes precedence over locked or free, so a locked current
            // episode shows as current.
            int colour = episode == current ? R.color.episode_current : locked ? R.color.episode_locked : R.color.episode_free;
            button.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), colour));
            // A final copy of the loop counter for the click listener to capture.
            final int target = episode;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isAdObj is read at click time, so a value set after the view was built still
                    // applies.
                    if (isAdObj) {
                        CSJAdMediaFragment.setCurrentDramaIndex(target);
                    } else {
                        MYMediaFragment.setCurrentDramaIndex(target);
                    }
                    // dismissAllowingStateLoss lets the tap close the dialog even after the
                    // activity has saved its state.
                    dismissAllowingStateLoss();
                }
            });
            grid.addView(button);
        }
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(grid);
        root.addView(scroll);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the player's static reference so that the player no longer holds this closed
        // dialog.
        if (isAdObj) {
            CSJAdMediaFragment.sjDialogFragment = null;
        } else {
            MYMediaFragment.sjDialogFragment = null;
        }
    }
}
