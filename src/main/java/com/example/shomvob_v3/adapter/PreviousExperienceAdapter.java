/*
 * Shows a person's previous work experiences as cards in a RecyclerView, one card per
 * SinglePreviousExperience in the list passed in, either editable or read-only depending on
 * isEdit. onBindViewHolder copies each entry's work type, company, job role, other work type, time
 * range and notes into the card. In read-only mode it disables the text fields and takes the
 * checkbox out of the card. In edit mode, listeners attached once per view holder write typed
 * company and job role text straight into the shared list. Those listeners also report changes,
 * checkbox, work-type and date taps, and removals to the RecyclerViewInterface4 callback by
 * adapter position, and the callback decides what happens next.
 */
package com.example.shomvob_v3.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shomvob_v3.R;
import com.example.shomvob_v3.RecyclerViewInterface4;
import com.example.shomvob_v3.model.SinglePreviousExperience;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class PreviousExperienceAdapter extends RecyclerView.Adapter<PreviousExperienceAdapter.viewholder>{

    /**
     * The caller's own list, not a copy: the watchers and the remove button change its entries in
     * place, so the caller sees typed company and job role text and removals without reading them
     * back.
     */
    public ArrayList<SinglePreviousExperience> posts = new ArrayList<>();
    private Context context;
    private final RecyclerViewInterface4 recyclerViewInterface;
    /**
     * Fixed at construction; it decides how a row is bound, and most listeners check it again when
     * an event fires.
     */
    private boolean isEdit;

    public PreviousExperienceAdapter(ArrayList<SinglePreviousExperience> posts, Context context,
                                     RecyclerViewInterface4 recyclerViewInterface, boolean isEdit) {
        this.posts = posts;
        this.context = context;
        this.recyclerViewInterface = recyclerViewInterface;
        this.isEdit = isEdit;
    }

    @NonNull
    @Override
    public PreviousExperienceAdapter.viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.single_previous_experience, parent, false);
        return new PreviousExperienceAdapter.viewholder(view, recyclerViewInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull PreviousExperienceAdapter.viewholder holder, int position) {


        // Position 0 hides the bar; INVISIBLE rather than GONE keeps the space the bar takes.
        if(position == 0) {
            holder.bar.setVisibility(View.INVISIBLE);
        } else holder.bar.setVisibility(View.VISIBLE);

        // Only in edit mode: the remove button shows from the second card on, so the first
        // experience can't be removed here. The checkbox is set from the model, and because its
        // listener compares with the model before acting, this bind-time setChecked changes
        // nothing.
        if(isEdit) {
            if(position != 0) {
                holder.remove.setVisibility(View.VISIBLE);
            } else holder.remove.setVisibility(View.GONE);

            holder.checkBox.setChecked(posts.get(position).isChecked());
        }

        // The header is the fixed label plus a 1-based number, so position 2 reads as number 3.
        holder.header.setText("পূর্ববর্তী অভিজ্ঞতা "+(position+1));

        // Read-only mode takes the checkbox out of its layout and makes the three text fields and
        // their layouts unfocusable. No bind undoes these changes, which holds because isEdit
        // never changes for an adapter.
        if(!isEdit) {
            holder.time_range3.removeView(holder.checkBox);
            holder.company_name.setEnabled(false);
            holder.company_name.setFocusable(false);
            holder.company_name1.setFocusable(false);
            holder.job_role.setEnabled(false);
            holder.job_role.setFocusable(false);
            holder.job_role1.setFocusable(false);
            holder.other_work_type.setEnabled(false);
            holder.other_work_type.setFocusable(false);
            holder.other_work_type1.setFocusable(false);

            // Clearing the compound drawables removes any icon drawn beside the time range and
            // work type fields.
            holder.time_range.setCompoundDrawables(null, null, null, null);
            holder.work_type.setCompoundDrawables(null, null, null, null);

        }


        Log.i("TAG", "onBindViewHolder1: "+position+" --> "+ posts.get(position).getWorkTypeText()+" "+ posts.get(position).getWorkTypeID()+" "+!posts.get(position).getWorkTypeText().equals("অন্য"));
        // The other-work-type field shows only for the two literal labels checked here, and it is
        // filled with the stored free text. For every other label it is INVISIBLE, which keeps its
        // space in the card.
        if(posts.get(position).getWorkTypeText().equals("Other") || posts.get(position).getWorkTypeText().equals("অন্য")) {
            holder.other_work_type1.setVisibility(View.VISIBLE);
            holder.other_work_type.setText(posts.get(position).getOtherWorkType());
        }
        else {
            holder.other_work_type1.setVisibility(View.INVISIBLE);
        }

        if(posts.get(position).getWorkTypeText()!=null) {
            holder.work_type.setText(posts.get(position).getWorkTypeText());
            holder.work_type_note.setText("");
        }
        holder.work_type_note.setText(posts.get(position).getWorkTypeNote());

        // The literal string "null" counts as no value and is never shown as a company name; no
        // value clears the field.
        if(posts.get(position).getCompanyName()!=null && !posts.get(position).getCompanyName().equals("null"))
            holder.company_name.setText(posts.get(position).getCompanyName());
        else holder.company_name.setText("");
        if(posts.get(position).getJobRole()!=null && !posts.get(position).getJobRole().equals("null"))
            holder.job_role.setText(posts.get(position).getJobRole());
        else holder.job_role.setText("");



        if(posts.get(position).getTimeRange()!=null) {
            holder.time_range.setText(posts.get(position).getTimeRange());
            holder.time_range_note.setText("");
        }
        holder.time_range_note.setText(posts.get(position).getTimeRangeNote());


    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * The views are found once, and the listeners call getAdapterPosition when an event fires.
     * Each event therefore reaches the entry the card shows now, not the one it was created for,
     * and NO_POSITION drops the event.
     */
    public class viewholder extends RecyclerView.ViewHolder {

        /**
         * Fields ending in 1 are the TextInputLayouts around the edits of the same name. Fields
         * ending in 2 are the rows that take taps, and time_range3 is the layout that holds the
         * checkbox.
         */
        public TextView header, work_type_note, company_name_note,time_range_note, other_work_type_note;
        public TextInputEditText work_type, time_range, company_name, other_work_type, job_role;
        public TextInputLayout work_type1, time_range1, company_name1, other_work_type1, job_role1;
        public LinearLayout work_type2, time_range2, bar, time_range3;
        private CheckBox checkBox;
        public TextView remove;

        public viewholder(@NonNull View itemView, RecyclerViewInterface4 recyclerViewInterface) {
            super(itemView);

            remove = itemView.findViewById(R.id.remove);
            header = itemView.findViewById(R.id.header_text);
            bar = itemView.findViewById(R.id.bar);
            work_type = itemView.findViewById(R.id.work_type);
            time_range = itemView.findViewById(R.id.time_range);
            company_name = itemView.findViewById(R.id.company_name);
            other_work_type = itemView.findViewById(R.id.other_work_type);
            job_role = itemView.findViewById(R.id.job_role);

            work_type1 = itemView.findViewById(R.id.work_type1);
            time_range1 = itemView.findViewById(R.id.time_range1);
            company_name1 = itemView.findViewById(R.id.company_name1);
            other_work_type1 = itemView.findViewById(R.id.other_work_type1);
            job_role1 = itemView.findViewById(R.id.job_role1);


            work_type2 = itemView.findViewById(R.id.work_type2);
            time_range2 = itemView.findViewById(R.id.time_range2);

            work_type_note = itemView.findViewById(R.id.work_type_note);
            company_name_note = itemView.findViewById(R.id.company_name_note);
            time_range_note = itemView.findViewById(R.id.time_range_note);


            checkBox = itemView.findViewById(R.id.is_end);
            time_range3 = itemView.findViewById(R.id.time_range3);

            // Acts only in edit mode at a real position, and only when the box differs from the
            // model, which skips the setChecked done in onBindViewHolder. On a real change it
            // empties the start date, end date and time range, stores the new state, and passes
            // the whole list to forCheckBox.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && isEdit) {
                        if(checkBox.isChecked() != posts.get(pos).isChecked()) {
                            posts.get(pos).setStartDate("");
                            posts.get(pos).setEndDate("");
                            posts.get(pos).setTimeRange("");
                            posts.get(pos).setChecked(checkBox.isChecked());
                            recyclerViewInterface.forCheckBox(pos, posts);
                        }
                    }
                }
            });

            // Writes the trimmed text into the entry and reports it as field 1, but only when it
            // differs from what is stored. Rebinding the same text or adding trailing spaces
            // triggers nothing: typing "abc " stores "abc" once, and the space alone changes
            // nothing.
            company_name.addTextChangedListener( new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && isEdit) {
                        if(!posts.get(pos).getCompanyName().equals(sequence.toString().trim())) {
                            posts.get(pos).setCompanyName(sequence.toString().trim());
                            recyclerViewInterface.forTextUpdate(pos, sequence.toString().trim(), 1);
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Works like the company watcher, but for the job role, which is reported as field 3.
            job_role.addTextChangedListener( new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && isEdit) {
                        if(!posts.get(pos).getJobRole().equals(sequence.toString().trim())) {
                            posts.get(pos).setJobRole(sequence.toString().trim());
                            recyclerViewInterface.forTextUpdate(pos, sequence.toString().trim(), 3);
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // In forTextUpdate, field code 2 marks the other work type; codes 1 and 3 belong to
            // the company and the job role.
            other_work_type.addTextChangedListener( new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && isEdit) {
                        // Unlike the other two fields, this one reports every change; the
                        // activity compares and writes it.
                        recyclerViewInterface.forTextUpdate(pos, sequence.toString().trim(), 2);
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // A tap on the time range row in edit mode passes the position and the current
            // checkbox state to forCalender; nothing is written to the entry here.
            time_range2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isEdit) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            recyclerViewInterface.forCalender(pos, checkBox.isChecked());
                        }
                    }
                }
            });

            // A tap on the work type row hands the tapped view and the position to forWorkType;
            // the entry is not changed here.
            work_type2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isEdit) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            recyclerViewInterface.forWorkType(pos, view);
                        }
                    }
                }
            });

            // Removal doesn't check isEdit; it relies on the button being visible. posts2 is the
            // same list object as posts, so the entry has already left the adapter's list when
            // onItemClick gets the position and that list. Nothing here notifies the adapter, so
            // refreshing the view is left to the callback.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (recyclerViewInterface != null) {
                        int pos = getAdapterPosition();

                        if (pos != RecyclerView.NO_POSITION) {
                            ArrayList<SinglePreviousExperience> posts2 = posts;
                            posts2.remove(pos);
                            recyclerViewInterface.onItemClick(pos, posts2);
                        }
                    }
                }
            });

        }
    }
}
