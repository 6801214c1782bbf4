/*
 * Shows a searchable list of skills by their English name and reports clicks by position. The
 * search builds its results from backUpSkills, a copy made at construction. skills is the caller's
 * own list, so each search result replaces that list's contents in place.
 */
package com.example.shomvob_v3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shomvob_v3.R;
import com.example.shomvob_v3.RecyclerViewInterface;
import com.example.shomvob_v3.model.PublicData11;

import java.util.ArrayList;

public class skillAdapter extends RecyclerView.Adapter<skillAdapter.viewholder> implements Filterable {

    private Context context;
    private RecyclerViewInterface recyclerViewInterface;
    private ArrayList<PublicData11> skills = new ArrayList<>();
    private ArrayList<PublicData11> backUpSkills = new ArrayList<>();
    private filter filter;
    public skillAdapter(Context context, ArrayList<PublicData11> skills, RecyclerViewInterface recyclerViewInterface){
        this.context = context;
        this.skills = skills;
        this.recyclerViewInterface = recyclerViewInterface;
        // A copy, because publishResults clears skills in place; sharing the list would empty the
        // source the search reads from.
        backUpSkills = new ArrayList<>(skills);
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dropdown_item, parent, false);

        return new skillAdapter.viewholder(view, recyclerViewInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull skillAdapter.viewholder holder, int position) {
        holder.skill_name.setText(skills.get(position).getNameEN());
    }

    @Override
    public int getItemCount() {
        return skills.size();
    }

    public class viewholder extends RecyclerView.ViewHolder{

        private TextView skill_name;

        public viewholder(@NonNull View itemView, RecyclerViewInterface recyclerViewInterface) {
            super(itemView);

            // The dropdown_item row layout shows the skill name in its text view with id uni_name.
            skill_name = itemView.findViewById(R.id.uni_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(recyclerViewInterface!=null){
                        // The position points into the filtered skills list, so the listener must
                        // look it up in that same list.
                        int pos = getAdapterPosition();
                        if(pos!=RecyclerView.NO_POSITION){
                            recyclerViewInterface.onItemClick(pos);
                        }
                    }

                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        if(filter == null){
            filter = new filter();
        }
        return filter;
    }

    private class filter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            ArrayList<PublicData11> filtered_data = new ArrayList<>();

            // An empty query brings back every skill from the backup.
            if(charSequence.toString().isEmpty()){
                filtered_data.addAll(backUpSkills);
            }else{
                for(PublicData11 data: backUpSkills){
                    // Matches when the name contains the query, with the second check ignoring
                    // case: "java" keeps "JavaScript".
                    if(data.getNameEN().contains(charSequence.toString()) || (data.getNameEN().toLowerCase().contains(charSequence.toString().toLowerCase()))){
                        filtered_data.add(data);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filtered_data;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // Runs on the main thread; skills is cleared and refilled in place, then the whole
            // list is redrawn.
            skills.clear();
            ArrayList<PublicData11> filtered_data = new ArrayList<>();
            filtered_data.addAll((ArrayList<PublicData11>) filterResults.values);

            for(int i=0; i< filtered_data.size(); i++){
                skills.add(filtered_data.get(i));
            }

            notifyDataSetChanged();
        }
    }
}
