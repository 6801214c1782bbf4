/*
 * Binds an editable list of references to rows of five text fields each, and sends the user's
 * edits out through the listener. onBindViewHolder copies an item's values into the fields while
 * the holder's binding flag is raised, so the watchers, which the holder constructor attaches
 * once, ignore those setText calls. Only typing reaches listener.onFieldChanged, with the row
 * position, the trimmed text and a field number from 1 to 5. The remove button changes the list in
 * place and hands that same list to onReferencesChanged, so the adapter and the listener share one
 * list.
 */
package h1;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shomvob_v3.R;

import f1.ReferenceListener;
import i1.ReferenceItem;

import java.util.ArrayList;

/**
 * The Reference screen's editable list: each reference shows its five fields; typing reports the
 * field to the listener, remove takes the row out and hands the listener the shortened list.
 */
public class ReferenceAdapter2 extends RecyclerView.Adapter<ReferenceAdapter2.viewholder> {
    private ReferenceListener listener;
    /**
     * The list the rows display and getItemCount counts; remove shrinks this same object.
     */
    private ArrayList<ReferenceItem> references;
    private Context context;

    public ReferenceAdapter2(ReferenceListener listener, ArrayList<ReferenceItem> references, Context context) {
        this.listener = listener;
        this.references = references;
        this.context = context;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new viewholder(LayoutInflater.from(context).inflate(R.layout.single_reference_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        ReferenceItem item = references.get(position);
        // the watchers stay quiet while the row is filled
        holder.binding = true;
        // The fields array is ordered name, company, designation, phone, email, so index i here is
        // the field reported later as type i + 1.
        holder.fields[0].setText(item.getRefName());
        holder.fields[1].setText(item.getCompanyName());
        holder.fields[2].setText(item.getDesignation());
        holder.fields[3].setText(item.getPhone());
        holder.fields[4].setText(item.getEmail());
        // If the flag were cleared before the setText calls, each stored value would be echoed
        // back to the listener as an edit; if it stayed true, real typing would never be reported.
        holder.binding = false;
    }

    @Override
    public int getItemCount() {
        return references.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        EditText[] fields;
        /**
         * Shared by all five watchers of this holder; it is true only during onBindViewHolder.
         */
        boolean binding = false;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            // The order of these ids fixes the field numbering: ref_name 1, ref_company 2,
            // ref_designation 3, ref_phone 4, ref_email 5.
            fields = new EditText[]{itemView.findViewById(R.id.ref_name), itemView.findViewById(R.id.ref_company),
                    itemView.findViewById(R.id.ref_designation), itemView.findViewById(R.id.ref_phone), itemView.findViewById(R.id.ref_email)};
            for (int i = 0; i < fields.length; i++) {
                // Copied into a final local because the anonymous watcher captures it; the loop
                // variable i could not be captured.
                final int fieldType = i + 1;
                fields[i].addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The position is read when the text changes, not when the holder is
                        // built, because one holder is reused for different rows; while an update
                        // is pending it is NO_POSITION and the edit is dropped.
                        int pos = getAdapterPosition();
                        if (!binding && pos != RecyclerView.NO_POSITION) {
                            // The listener gets the trimmed text, so typing " x " reports "x".
                            listener.onFieldChanged(pos, s.toString().trim(), fieldType);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
            TextView remove = itemView.findViewById(R.id.remove);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        // After this call getItemCount already returns the smaller size.
                        references.remove(pos);
                        listener.onReferencesChanged(pos, references);
                    }
                }
            });
        }
    }
}
