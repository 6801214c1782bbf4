/*
 * Shows training posts as rows holding only a background image loaded by Picasso. A row tap
 * reports the row's adapter position to the given interface.
 */
package com.example.shomvob_v3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shomvob_v3.R;
import com.example.shomvob_v3.RecyclerViewInterface;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class training_post_adapter extends RecyclerView.Adapter<training_post_adapter.viewholder> {
    /**
     * Only its size is used here, as the row count; its values are not read.
     */
    public ArrayList<Integer> post_id = new ArrayList<>();
    /**
     * Must be at least as long as post_id, since each bound position indexes into it.
     */
    public ArrayList<String> post_background;
    private final RecyclerViewInterface recyclerViewInterface;
    private Context context;

    /**
     * Both lists are stored as given, not copied.
     */
    public training_post_adapter(Context context, ArrayList<Integer> post_id, ArrayList<String> post_background, RecyclerViewInterface recyclerViewInterface) {
        this.context = context;
        this.post_id = post_id;
        this.post_background = post_background;
        this.recyclerViewInterface = recyclerViewInterface;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflates against the parent for layout params but lets RecyclerView attach the row.
        View view = layoutInflater.inflate(R.layout.training_post, parent, false);

        return new viewholder(view, recyclerViewInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        // Picasso rejects an empty path, so an empty URL loads null instead: that cancels the
        // recycled row's earlier load and clears its picture.
        if(!post_background.get(position).isEmpty()){
            Picasso.get().load(post_background.get(position)).into(holder.post_background);
        }else{
            Picasso.get().load((String) null).into(holder.post_background);
        }
    }
    @Override
    public int getItemCount() {
        // The row count comes from post_id, not from post_background.
        return post_id.size();
    }
    public class viewholder extends RecyclerView.ViewHolder {
        public ImageView post_background;
        /**
         * The interface is passed in rather than read from the adapter field; both hold the same
         * object.
         */
        public viewholder(@NonNull View itemView,RecyclerViewInterface recyclerViewInterface ) {
            super(itemView);
            post_background = itemView.findViewById(R.id.post_background);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no interface given, taps do nothing.
                    if (recyclerViewInterface != null) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            // Sends the position, not an id, so the receiver must map it back to a
                            // post.
                            recyclerViewInterface.onItemClick(pos);
                        }
                    }
                }
            });
        }


    }
}
