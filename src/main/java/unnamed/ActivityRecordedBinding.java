/*
 * Inflates the recordings screen's layout and looks up its list, empty view, player bar and
 * toolbar once, so callers use fields instead of repeated lookups.
 */
package unnamed;

import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mitaro.fm.radio.uk.england.R;

/** View binding of res/layout/activity_recorded.xml. */
public final class ActivityRecordedBinding {

    private final RelativeLayout rootView;
    public final TextView emptyView;
    public final RelativeLayout playerLayout;
    public final RecyclerView recyclerView;
    public final Toolbar toolbar;

    private ActivityRecordedBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        // findViewById gives null for an id the layout lacks.
        emptyView = rootView.findViewById(R.id.empty_view);
        playerLayout = rootView.findViewById(R.id.player_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        toolbar = rootView.findViewById(R.id.toolbar);
    }

    public static ActivityRecordedBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent and not attached, so the caller has to set getRoot as content;
        // the layout's root must be a RelativeLayout, or the cast throws.
        return new ActivityRecordedBinding((RelativeLayout) inflater.inflate(R.layout.activity_recorded, null, false));
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
