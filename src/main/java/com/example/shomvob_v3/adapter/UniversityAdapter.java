package com.example.shomvob_v3.adapter;

import android.content.Context;
import android.util.Log;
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

/**
 * Lists universities by Bangla name and narrows them by typed text; click positions refer to the
 * currently filtered list.
 */
public class UniversityAdapter extends RecyclerView.Adapter<UniversityAdapter.viewholder> implements Filterable {

    private Context context;
    private RecyclerViewInterface recyclerViewInterface;
    private ArrayList<PublicData11> universities = new ArrayList<>();//real value of universities
    private ArrayList<PublicData11> backUpUniversities = new ArrayList<>();//value for filtering
    private filter filter;

    public UniversityAdapter(Context context, ArrayList<PublicData11> publicDataArrayList, RecyclerViewInterface recyclerViewInterface) {
        this.context = context;
        // The caller's list is kept, not copied, so every published filter result rewrites that
        // same list in place.
        this.universities = publicDataArrayList;
        this.recyclerViewInterface = recyclerViewInterface;

        // Snapshot taken once here; later changes to the caller's list are not seen by the filter,
        // and filtering never narrows its own earlier output.
        backUpUniversities = new ArrayList<>(universities); // the filter will always read from backUpUniversities

    }


    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dropdown_item, parent, false);
        return new viewholder(view,recyclerViewInterface);
    }


    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        holder.uniName.setText(universities.get(position).getNameBN());
    }


    @Override
    public int getItemCount() {
        return universities.size();
    }


    @Override
    public Filter getFilter() {

        // Created lazily and reused, so repeated filter calls share one instance.
        if(filter == null){
            filter = new filter();
        }

        return filter;

    }

    public class viewholder extends RecyclerView.ViewHolder {

        private TextView uniName;

        public viewholder(@NonNull View itemView, RecyclerViewInterface recyclerViewInterface) {
            super(itemView);

            uniName = itemView.findViewById(R.id.uni_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(recyclerViewInterface!= null){
                        int pos = getAdapterPosition();

                        if(pos != RecyclerView.NO_POSITION){
                            Log.i("Drop Down", "onClick: in adapter clicked on --> " + pos);
                            recyclerViewInterface.onItemClick(pos);
                        }
                    }

                }
            });
        }
    }

    //custom filter class to filter out universities
    private class filter extends Filter{

        /**
         * Runs on the Filter worker thread; it only reads the backup list and builds a fresh
         * result list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence cs) {

            Log.i("Filter", "performFiltering: "+cs);

            //creating a FilterResults type object
            FilterResults filterResults;


            //an array list to keep all the filtered universities that was searched
            ArrayList<PublicData11> filteredUniversities = new ArrayList<>();

            //if the text in the editText is empty then it means that no text was provided in search area.
           //then just give the whole backUp list back and don't filter anything
            if(cs.toString().isEmpty()){
                filteredUniversities.addAll(backUpUniversities);
            } else {//filter out the universities that contain the cs

                //loop over all the universities
                for(PublicData11 data : backUpUniversities){
                    //check if name of the university contains the searched text or the english version of the name contains
                    //the searched text, case-insensitive
                    if(data.getNameBN().contains(cs.toString()) || data.getNameEN().toLowerCase().contains(cs.toString().toLowerCase())){
                        // The Bangla name match is case-sensitive, the English one ignores case;
                        // e.g. "dhaka" keeps an entry whose English name is "University of Dhaka".
                        filteredUniversities.add(data);
                    }
                }
            }

            Log.i("Filter", "performFiltering: " + filteredUniversities.size() + " " + backUpUniversities.size());

            //assign the filteredUniversities to the filterResults's array
            filterResults = new FilterResults();
            filterResults.values = filteredUniversities;

            //return the filtered universities back
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence cs, FilterResults filterResults) {

            // Runs on the UI thread; clearing first means the list holds exactly the result, so an
            // empty result shows no rows.
            universities.clear();

            Log.i("Filter", "performFiltering:  " + backUpUniversities.size());

            //assign the filtered list to main universities array list, values of the filterResults are the filtered list
            ArrayList<PublicData11> temp = new ArrayList<>();
            temp.addAll((ArrayList<PublicData11>) filterResults.values);

            for(int i = 0; i < temp.size(); i++){
                universities.add(temp.get(i));
            }

            // Any number of rows may have changed, so everything is rebound.
            notifyDataSetChanged();


        }
    }
}
