/*
 * Shows a person's courses as cards in a RecyclerView, one per SingleSkillsInfo in the list passed
 * in, either editable or read-only depending on isEdit. onBindViewHolder fills the course,
 * institution and certificate fields. It hides the bar on the first card, and hides the remove
 * button on the first card and in read-only mode. Listeners attached once per view holder report
 * course and certificate taps, institution text and removals to the RecyclerViewInterface5
 * callback by adapter position. Only removal changes the list here; everything else is left to the
 * callback.
 */
package com.example.shomvob_v3.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shomvob_v3.R;
import com.example.shomvob_v3.RecyclerViewInterface5;
import com.example.shomvob_v3.model.SingleSkillsInfo;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class SkillsInfoAdapter extends RecyclerView.Adapter<SkillsInfoAdapter.viewholder>{

    /**
     * The caller's own list; removal edits it in place, so the caller and the adapter hold the
     * same entries.
     */
    public ArrayList<SingleSkillsInfo> posts = new ArrayList<>();
    private final Context context;
    private final RecyclerViewInterface5 recyclerViewInterface;
    /**
     * Fixed at construction; it decides how a row is bound, and the holder's listeners check it
     * again when an event fires.
     */
    private boolean isEdit;

    public SkillsInfoAdapter(ArrayList<SingleSkillsInfo> posts, Context context,
                             RecyclerViewInterface5 recyclerViewInterface, boolean isEdit) {
        this.posts = posts;
        this.context = context;
        this.recyclerViewInterface = recyclerViewInterface;
        this.isEdit = isEdit;
    }

    @NonNull
    @Override
    public SkillsInfoAdapter.viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.single_skill_layout, parent, false);
        return new SkillsInfoAdapter.viewholder(view, recyclerViewInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {

        // INVISIBLE keeps the bar's space on the first card.
        if(position == 0) {
            holder.bar.setVisibility(View.INVISIBLE);
        } else holder.bar.setVisibility(View.VISIBLE);
        // The first course has no remove button, and read-only cards have none at all; GONE frees
        // the button's space.
        if(isEdit && position != 0) {
            holder.remove.setVisibility(View.VISIBLE);
        } else holder.remove.setVisibility(View.GONE);
        // Read-only mode locks only the institution text field. The skill and certificate rows
        // just lose their compound drawables here, because the holder ignores skill taps in this
        // mode and sends certificate taps flagged false.
        if(!isEdit) {
            holder.institution.setEnabled(false);
            holder.institution.setFocusable(false);
            holder.institution1.setFocusable(false);

            holder.skill.setCompoundDrawables(null, null, null, null);
            holder.certificate.setCompoundDrawables(null, null, null, null);
        }

        // The header and the course hint both use the 1-based position, so the second card shows 2
        // in both.
        holder.header.setText("আপনার কোর্স অ্যাড করুন "+(position+1));



        holder.skill1.setHint("কোর্স "+(position+1));


        // The literal string "null" counts as no value, for both the skill and the institution; no
        // value clears the field.
        if(posts.get(position).getSkillText()!=null && !posts.get(position).getSkillText().equals("null"))
            holder.skill.setText(posts.get(position).getSkillText());
        else holder.skill.setText("");
        if(posts.get(position).getInstitution()!=null && !posts.get(position).getInstitution().equals("null"))
            holder.institution.setText(posts.get(position).getInstitution());
        else holder.institution.setText("");

        // A stored certificate is shown by a generated name, not its URL: position 0 becomes
        // certificate1.pdf. An empty or "null" URL clears the field.
        if(posts.get(position).getCertificateUrl()!=null && !posts.get(position).getCertificateUrl().equals("null") && !posts.get(position).getCertificateUrl().equals(""))
            holder.certificate.setText("certificate"+(position+1)+".pdf");
        else holder.certificate.setText("");

        // Unlike the fields above, the note is copied as stored, without the "null" string check.
        holder.skill_note.setText(posts.get(position).getSkillNote());


    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * The listeners call getAdapterPosition when an event fires, so each event reaches the entry
     * the card shows now, and NO_POSITION drops the event.
     */
    public class viewholder extends RecyclerView.ViewHolder{

        /**
         * Fields ending in 1 are the TextInputLayouts around the edits of the same name, and
         * fields ending in 2 are the rows that take taps. The certificate views use the document
         * ids.
         */
        public TextView header, skill_note, certificate_note, institution_note;
        public TextInputEditText skill, certificate, institution;
        public TextInputLayout skill1, certificate1, institution1;
        public LinearLayout certificate2, skill2, bar;
        public TextView remove;

        public viewholder(@NonNull View itemView, RecyclerViewInterface5 recyclerViewInterface) {
            super(itemView);

            remove = itemView.findViewById(R.id.remove);
            header = itemView.findViewById(R.id.header_text);
            bar = itemView.findViewById(R.id.bar);
            skill = itemView.findViewById(R.id.skill);
            certificate = itemView.findViewById(R.id.document);
            institution = itemView.findViewById(R.id.institution);

            skill1 = itemView.findViewById(R.id.skill1);
            certificate1 = itemView.findViewById(R.id.document1);
            institution1 = itemView.findViewById(R.id.institution1);

            certificate2 = itemView.findViewById(R.id.document2);
            skill2 = itemView.findViewById(R.id.skill2);

            skill_note = itemView.findViewById(R.id.skill_note);
            certificate_note = itemView.findViewById(R.id.document_note);
            institution_note = itemView.findViewById(R.id.institution_note);

            // A course tap in edit mode passes only the position to forSkill; nothing is written
            // to the entry here.
            skill2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isEdit) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            recyclerViewInterface.forSkill(pos);
                        }
                    }
                }
            });
            institution.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    // The institution is reported on every change with field code 2; the
                    // activity compares it with the stored value and writes it.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && isEdit) {
                        recyclerViewInterface.forTextUpdate(pos, sequence.toString().trim(), 2);
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // The certificate row reacts in both modes, and the boolean it passes equals isEdit,
            // so a tap on a read-only card still reaches the callback, flagged false.
            certificate2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isEdit) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            recyclerViewInterface.forDocumentUpload(pos, true);
                        }
                    }
                    else {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            recyclerViewInterface.forDocumentUpload(pos, false);
                        }
                    }
                }
            });

            // posts2 is the same list object as posts, so the entry is gone from the adapter's
            // list before onItemClick gets the position and that list. Nothing here notifies the
            // adapter, so refreshing the view is left to the callback.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(recyclerViewInterface != null) {
                        int pos = getAdapterPosition();

                        if (pos != RecyclerView.NO_POSITION) {
                            ArrayList<SingleSkillsInfo> posts2 = posts;
                            posts2.remove(pos);
                            recyclerViewInterface.onItemClick(pos, posts2);
                        }
                    }
                }
            });

        }
    }
}
