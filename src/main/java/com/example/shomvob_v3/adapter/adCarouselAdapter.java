/*
 * Shows a row of ad images, one per AdCarousel entry, each loaded by Picasso from its URL into a
 * single_ad_carousel layout. Taps go back through RecyclerViewInterface2 with the tapped position
 * and the code 2, while job_adapter passes 1 to the same interface.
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
import com.example.shomvob_v3.RecyclerViewInterface2;
import com.example.shomvob_v3.model.AdCarousel;
import com.example.shomvob_v3.new_user_info;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class adCarouselAdapter extends RecyclerView.Adapter<adCarouselAdapter.viewholder>{

    private Context context;
    /**
     * The list is kept by reference, not copied, so item count and binding follow whatever the
     * caller puts in it, and changes still need a notify call from the caller to show.
     */
    private ArrayList<AdCarousel> adCarousels = new ArrayList<>();
    private RecyclerViewInterface2 recyclerViewInterface;
    private new_user_info newUserInfo;

    public adCarouselAdapter(Context context, RecyclerViewInterface2 recyclerViewInterface, new_user_info newUserInfo, ArrayList<AdCarousel> adCarousels) {

        this.context = context;
        this.recyclerViewInterface = recyclerViewInterface;
        this.newUserInfo = newUserInfo;
        this.adCarousels = adCarousels;


    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.single_ad_carousel, parent, false);
        return new viewholder(view, recyclerViewInterface);

    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        // An empty URL skips the Picasso call, which would otherwise reject an empty path.
        if(!adCarousels.get(position).getImageUrl().isEmpty()){
            Picasso.get().load(adCarousels.get(position).getImageUrl()).into(holder.backGround);
        }
    }

    @Override
    public int getItemCount() {
        return adCarousels.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {

        public ImageView backGround;

        public viewholder(@NonNull View itemView, RecyclerViewInterface2 recyclerViewInterface) {
            super(itemView);

            backGround = itemView.findViewById(R.id.post_background);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(recyclerViewInterface!= null){
                        // getAdapterPosition returns NO_POSITION while the row is being removed or
                        // the data is being rebuilt, and such taps are dropped instead of
                        // reporting -1.
                        int pos = getAdapterPosition();

                        if(pos != RecyclerView.NO_POSITION){

                            recyclerViewInterface.onItemClick(pos, 2);

                        }
                    }

                }
            });

        }
    }

}
