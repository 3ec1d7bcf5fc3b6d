/*
 * Shows recordings and ad placeholders as two view types and passes row clicks and delete clicks
 * up to one listener as adapter positions; the list comes in through setItems and is not copied.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitaro.fm.radio.uk.england.R;
import com.mitaro.fm.radio.uk.england.model.ItemRadio;

import eu.gsottbauer.equalizerview.EqualizerView;

import java.util.ArrayList;
import java.util.List;

/** Recording rows; an ad placeholder is a plain "Ad" row. */
public class RecordingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnRecordingActionListener {
        void onDeleteRequested(int position);

        void onItemPlay(int position, EqualizerView equalizerView);
    }

    /**
     * Empty at first, so counting works before setItems.
     */
    private List<ItemRadio> items = new ArrayList<>();
    private OnRecordingActionListener listener;

    public void setItems(List<ItemRadio> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnRecordingActionListener(OnRecordingActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks an ad row and 0 a recording; both other methods branch on these.
        return items.get(position).isAd() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // Ad rows get no click listeners.
            TextView ad = new TextView(parent.getContext());
            ad.setText("Ad");
            // An empty anonymous subclass, since ViewHolder is abstract.
            return new RecyclerView.ViewHolder(ad) {
            };
        }
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recording, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
        };
        // Set once per holder, these read the position at click time, so a reused row reports its
        // current one; the listener must be set before any click, and a position can be -1 while a
        // layout change is pending.
        row.setOnClickListener(v -> listener.onItemPlay(holder.getAdapterPosition(), row.findViewById(R.id.equalizer_view)));
        row.findViewById(R.id.btn_delete).setOnClickListener(v -> listener.onDeleteRequested(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows have nothing to bind.
        if (holder.getItemViewType() == 0) {
            ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(items.get(position).getRadio_name());
            ((TextView) holder.itemView.findViewById(R.id.txt_duration)).setText(items.get(position).getDuration());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
