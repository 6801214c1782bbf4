package h1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shomvob_v3.R;

import java.util.ArrayList;

/**
 * Read-only list of one CV section on the CV preview: each entry as a title, a subtitle and a
 * detail line (an empty line is hidden). The section adapters say which text goes where.
 */
public abstract class CvPreviewAdapter<T> extends RecyclerView.Adapter<CvPreviewAdapter.viewholder> {
    private Context context;
    private ArrayList<T> items;

    CvPreviewAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    /** The title, subtitle and detail texts of one entry. */
    abstract String[] texts(T item);

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new viewholder(LayoutInflater.from(context).inflate(R.layout.cv_preview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        String[] texts = texts(items.get(position));
        TextView[] views = {holder.title, holder.subtitle, holder.detail};
        for (int i = 0; i < views.length; i++) {
            String text = i < texts.length && texts[i] != null ? texts[i] : "";
            views[i].setText(text);
            views[i].setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class viewholder extends RecyclerView.ViewHolder {
        TextView title, subtitle, detail;

        viewholder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            subtitle = itemView.findViewById(R.id.item_subtitle);
            detail = itemView.findViewById(R.id.item_detail);
        }
    }
}
