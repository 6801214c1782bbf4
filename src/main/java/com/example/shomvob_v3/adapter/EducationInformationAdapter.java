/*
 * Binds a list of education entries to cards and lets each card either edit or only display its
 * entry, depending on one flag fixed at construction. onBindViewHolder copies model values into
 * the card's fields, choosing between a picker-driven university layout and a typed school layout.
 * Each viewholder forwards taps and text edits to a RecyclerViewInterface3 callback, keyed by the
 * row's current adapter position. The checkbox and remove listeners change the shared posts list
 * themselves before calling back, so the caller sees the same list already updated.
 */
package com.example.shomvob_v3.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.example.shomvob_v3.RecyclerViewInterface3;
import com.example.shomvob_v3.model.SingleEducationInformation;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class EducationInformationAdapter extends RecyclerView.Adapter<EducationInformationAdapter.viewholder> {

    //instance variables
    public ArrayList<SingleEducationInformation> posts = new ArrayList<>();
    /**
     * Fixed for the adapter's lifetime; it decides for every row whether fields are editable,
     * pickers respond and the remove button shows.
     */
    private boolean isEdit;
    private Context context;
    private final RecyclerViewInterface3 recyclerViewInterface;

    //constructor
    public EducationInformationAdapter(boolean isEdit, ArrayList<SingleEducationInformation> posts, Context context, RecyclerViewInterface3 recyclerViewInterface) {
        this.isEdit = isEdit;
        // Kept by reference, not copied, so removals and checkbox changes made by the viewholders
        // land in the caller's own list.
        this.posts = posts;
        this.context = context;
        this.recyclerViewInterface = recyclerViewInterface;
    }

    //called when recycler view needs a new {@link RecyclerView.ViewHolder} of the given type to represent
    // an item.
    @NonNull
    @Override
    public EducationInformationAdapter.viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.single_education_info_layout,parent,false);
        EducationInformationAdapter.viewholder viewholder=new EducationInformationAdapter.viewholder(view, recyclerViewInterface);
        return viewholder;
    }

    //Called by RecyclerView to display the data at the specified position. This method should update the
    //contents of the itemView to reflect the item at the given position.
    @Override
    public void onBindViewHolder(@NonNull EducationInformationAdapter.viewholder holder, int position) {
        // Both branches are needed because holders are recycled: a holder first bound at position
        // 0 would otherwise keep its bar hidden when reused for a later row.
        if(position==0)
            holder.bar.setVisibility(View.INVISIBLE);
        else
            holder.bar.setVisibility(View.VISIBLE);

        //decoration
        if(isEdit && position!=0)
            holder.remove.setVisibility(View.VISIBLE);
        else
            holder.remove.setVisibility(View.GONE);
        // Read-only mode stops typing into subject and institution and removes the compound
        // drawables from the degree, year and certificate fields. Nothing here re-enables them,
        // which holds only because isEdit never changes.
        if(!isEdit){
            holder.subject.setEnabled(false);
            holder.subject.setFocusable(false);
            holder.subject1.setFocusable(false);
            holder.university.setEnabled(false);
            holder.university.setFocusableInTouchMode(false);
            holder.university1.setFocusableInTouchMode(false);
            //for not edit
            holder.degree.setCompoundDrawables(null, null, null, null);
            holder.passing_year.setCompoundDrawables(null, null, null, null);
            holder.certificate.setCompoundDrawables(null, null, null, null);
        }

        //showing university and degree
        if(posts.get(position).isUniversity()){
            holder.university1.setHint("ইউনিভারসিটি");
            holder.university.setText(posts.get(position).getUniversityText());
            if(isEdit) {
                holder.university.setEnabled(false);
                holder.university2.setVisibility(View.VISIBLE);
            }
        }
        else{
            holder.university1.setHint("স্কুল/ কলেজ");
            holder.university.setCompoundDrawables(null,null,null,null);
            // A null or the literal string "null" counts as missing. The same test applies to
            // degree, year and subject below; a missing school name or subject clears its field.
            if(posts.get(position).getSchoolName()!=null && !posts.get(position).getSchoolName().equals("null"))
                holder.university.setText(posts.get(position).getSchoolName());
            else
                holder.university.setText("");
            // A school entry is typed directly, so the field is enabled and the overlay hidden,
            // letting keystrokes reach the institution TextWatcher.
            if(isEdit) {
                holder.university.setEnabled(true);
                holder.university2.setVisibility(View.INVISIBLE);
            }
        }
        // The header counts from one, so position 0 shows entry 1.
        holder.header.setText("শিক্ষাগত তথ্য "+(position+1));
        // Degree and passing year are only written when present; unlike subject, they have no
        // branch that clears the field.
        if(posts.get(position).getDegreeText()!=null && !posts.get(position).getDegreeText().equals("null"))
            holder.degree.setText(posts.get(position).getDegreeText());
        if(posts.get(position).getPassingYear()!=null && !posts.get(position).getPassingYear().equals("null"))
            holder.passing_year.setText(posts.get(position).getPassingYear());
        if(posts.get(position).getSubject()!=null && !posts.get(position).getSubject().equals("null"))
            holder.subject.setText(posts.get(position).getSubject());
        else
            holder.subject.setText("");
        // The label is built from the position, not from the URL: position 2 with a non-empty URL
        // shows "certificate3.pdf". A null, "null" or empty URL clears the field.
        if(posts.get(position).getDocumentUrl()!=null && !posts.get(position).getDocumentUrl().equals("null") && !posts.get(position).getDocumentUrl().equals(""))
            holder.certificate.setText("certificate"+(position+1)+".pdf");
        else
            holder.certificate.setText("");

        //is_end
        if(posts.get(position).isChecked()){
            holder.passing_year2.setEnabled(false);
            holder.passing_year1.setEnabled(false);
        }
        else{
            holder.passing_year2.setEnabled(true);
            holder.passing_year1.setEnabled(true);
        }
        // setChecked fires the change listener during binding, but the listener returns early
        // because the box then matches the model, so binding never clears the passing year.
        holder.checkBox.setChecked(posts.get(position).isChecked());

        //if has any note
        if(!posts.get(position).getUniversityNote().isEmpty())
            holder.university_note.setText(posts.get(position).getUniversityNote());
        if(!posts.get(position).getDegreeNote().isEmpty())
            holder.degree_note.setText(posts.get(position).getDegreeNote());
    }

    //Returns the total number of items in the data set held by the adapter.
    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * A non-static inner class, so every listener reads the adapter's current isEdit and posts
     * rather than copies.
     */
    public class viewholder extends RecyclerView.ViewHolder {

        public LinearLayout university2,degree2,passing_year2,certificate2,bar;
        public TextView remove,degree_note,university_note ,header;
        private CheckBox checkBox;
        public TextInputLayout subject1,degree1,university1,passing_year1,certificate1;
        public TextInputEditText degree,passing_year,subject,university,certificate;

        public viewholder(@NonNull View itemView, RecyclerViewInterface3 recyclerViewInterface) {
            super(itemView);

            //initialize
            remove=itemView.findViewById(R.id.remove);
            header=itemView.findViewById(R.id.header_text);
            degree=itemView.findViewById(R.id.degree);
            passing_year=itemView.findViewById(R.id.passing_year);
            subject=itemView.findViewById(R.id.subject);
            university=itemView.findViewById(R.id.institution);
            certificate=itemView.findViewById(R.id.document);
            subject1=itemView.findViewById(R.id.subject1);
            university1=itemView.findViewById(R.id.institution1);
            degree1=itemView.findViewById(R.id.degree1);
            passing_year1=itemView.findViewById(R.id.passing_year1);
            certificate1=itemView.findViewById(R.id.document1);
            university2=itemView.findViewById(R.id.institution2);
            degree2=itemView.findViewById(R.id.degree2);
            passing_year2=itemView.findViewById(R.id.passing_year2);
            certificate2=itemView.findViewById(R.id.document2);
            bar=itemView.findViewById(R.id.bar);
            checkBox=itemView.findViewById(R.id.is_end);
            university_note=itemView.findViewById(R.id.institution_note);
            degree_note=itemView.findViewById(R.id.degree_note);

            //on click listener for passing year
            passing_year2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isEdit) {
                        int pos=getAdapterPosition();
                        if(pos!=RecyclerView.NO_POSITION)
                            recyclerViewInterface.forCalender(pos);
                    }
                }
            });

            //on checkbox change listener
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int pos=getAdapterPosition();
                    // Checkbox changes are ignored in read-only mode and for rows no longer in the
                    // adapter.
                    if(pos==RecyclerView.NO_POSITION || !isEdit)
                        return;
                    // Acting only when the box differs from the model filters out the call made by
                    // setChecked while binding. On a real toggle the year is cleared first, then
                    // the new state is stored and the whole list goes to forCheckBox.
                    if(checkBox.isChecked()!=posts.get(pos).isChecked()) {
                        posts.get(pos).setPassingYear("");
                        posts.get(pos).setChecked(checkBox.isChecked());
                        recyclerViewInterface.forCheckBox(pos,posts);
                    }
                }
            });

            //on click listener for certificate
            certificate2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isEdit) {
                        int pos=getAdapterPosition();
                        if(pos!=RecyclerView.NO_POSITION)
                            recyclerViewInterface.forDocumentUpload(pos,true);
                    }
                    else {
                        int pos=getAdapterPosition();
                        if(pos!=RecyclerView.NO_POSITION)
                            recyclerViewInterface.forDocumentUpload(pos,false);
                    }
                }
            });

            //on click listener for education
            degree2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isEdit) {
                        int pos=getAdapterPosition();
                        if(pos!=RecyclerView.NO_POSITION)
                            recyclerViewInterface.forEducation(pos,v);
                    }
                }
            });

            //on click listener for university
            university2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isEdit) {
                        int pos=getAdapterPosition();
                        if(pos!=RecyclerView.NO_POSITION)
                            recyclerViewInterface.forUniversity(pos,v);
                    }
                }
            });

            //for showing update of university
            university.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Binding a school entry calls setText here too, so the bound value is also
                    // sent on with code 2.
                    int pos=getAdapterPosition();
                    // Only school entries in edit mode report. University text comes from the
                    // picker, so setting it never reaches the model. setText during binding also
                    // ends up here and sends the bound value on to forTextUpdate, which compares
                    // it with the model before writing it.
                    if(pos==RecyclerView.NO_POSITION || posts.get(pos).isUniversity() || !isEdit)
                        return;
                    // Code 2 marks the institution field; the subject watcher below uses code 1
                    // for the same callback.
                    recyclerViewInterface.forTextUpdate(pos,s.toString().trim(),2);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            //for showing update of subject
            subject.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int pos=getAdapterPosition();
                    if(pos==RecyclerView.NO_POSITION || !isEdit)
                        return;
                    // Subject edits are reported trimmed on every keystroke, for university and
                    // school entries alike.
                    recyclerViewInterface.forTextUpdate(pos,s.toString().trim(),1);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            //for removing the education info
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 0 keeps its remove button hidden, so through the UI the first entry
                    // cannot be removed.
                    if (recyclerViewInterface != null) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            // p refers to the same list as posts, so the item leaves the adapter's
                            // data here. The adapter sends no notify call itself; onItemClick gets
                            // the removed position and the shortened list.
                            ArrayList<SingleEducationInformation> p=posts;
                            p.remove(pos);
                            recyclerViewInterface.onItemClick(pos,p);
                        }
                    }
                }
            });
        }
    }
}
