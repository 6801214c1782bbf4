package com.example.shomvob_v3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shomvob_v3.R;
import com.example.shomvob_v3.RecyclerViewInterface6;
import com.example.shomvob_v3.model.SingleDocument;

import java.util.ArrayList;

/**
 * Shows one row per SingleDocument. Row taps go to RecyclerViewInterface6 along with the mark
 * given to the constructor.
 */
public class DocumentAdepter extends RecyclerView.Adapter<DocumentAdepter.viewholder> {

    //instance variables
    public ArrayList<SingleDocument> documents = new ArrayList<>();
    private Context context;
    private final RecyclerViewInterface6 recyclerViewInterface;
    private int mark;

    //constructor
    public DocumentAdepter(ArrayList<SingleDocument> documents, Context context, RecyclerViewInterface6 recyclerViewInterface, int mark) {
        // The list is kept by reference, not copied, so the caller's later changes show here once
        // the adapter is notified.
        this.documents = documents;
        this.context = context;
        this.recyclerViewInterface = recyclerViewInterface;
        this.mark = mark;
    }

    //called when recycler view needs a new {@link RecyclerView.ViewHolder} of the given type to represent
    //an item.
    @NonNull
    @Override
    public DocumentAdepter.viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.single_document_layout,parent,false);
        return new DocumentAdepter.viewholder(view, recyclerViewInterface);
    }

    //Called by RecyclerView to display the data at the specified position. This method should update the
    //contents of the itemView to reflect the item at the given position.
    @Override
    public void onBindViewHolder(@NonNull DocumentAdepter.viewholder holder, int position) {
        // Only the row at position 0 hides its bar.
        if(position==0)
            holder.bar.setVisibility(View.INVISIBLE);
        holder.name.setText(documents.get(position).getName());
    }

    //Returns the total number of items in the data set held by the adapter.
    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * This holder is non-static so its click listener can read the adapter's mark.
     */
    public class viewholder extends RecyclerView.ViewHolder {

        public TextView name,show;
        public LinearLayout bar;

        public viewholder(@NonNull View itemView, RecyclerViewInterface6 recyclerViewInterface) {
            super(itemView);
            bar=itemView.findViewById(R.id.bar);
            name=itemView.findViewById(R.id.name);
            show=itemView.findViewById(R.id.show);
            show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos=getAdapterPosition();
                    if(pos!=RecyclerView.NO_POSITION){
                        // Passes the row's current position and the adapter's mark. NO_POSITION is
                        // skipped; it occurs while the row is being removed or is not yet laid
                        // out.
                        recyclerViewInterface.forDocumentDownload(pos,mark);
                    }
                }
            });
        }
    }
}
