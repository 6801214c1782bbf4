/*
 * Shows a job application's questions, numbered from 1, and records the answers into the
 * JobApplyQNA objects of the list given to the constructor. Type 1 questions are built as a radio
 * group from their JSON options, and the chosen option's index is stored as a string. Any other
 * type shows a text field whose text is stored as typed. getAns hands back the same list, now
 * holding the answers.
 */
package com.example.shomvob_v3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shomvob_v3.R;
import com.example.shomvob_v3.model.JobApplyQNA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class QnaAdapter extends RecyclerView.Adapter<QnaAdapter.viewholder>{

    /**
     * The caller's list; answers are written into these objects, so getAns returns this list
     * rather than a collected copy.
     */
    public ArrayList<JobApplyQNA> qnas = new ArrayList<>();
    private Context context;

    public QnaAdapter( Context context, ArrayList<JobApplyQNA> qnas) {
        this.context = context;
        this.qnas = qnas;
    }


    @NonNull
    @Override
    public QnaAdapter.viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.single_question, parent, false);
        return new QnaAdapter.viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QnaAdapter.viewholder holder, int position) {
        // Numbering is position+1, so the first question reads "1. " followed by its text.
        holder.qu.setText((position+1)+". "+ qnas.get(position).getQuestion());

        if(qnas.get(position).getTypes() == 1 ) {
                holder.qu_options.setVisibility(View.VISIBLE);
                holder.shortAns.setVisibility(View.INVISIBLE);

                JSONArray jsonArray = qnas.get(position).getOptions();
                // The stored answer must parse as an int here. It is the index of the option to
                // check, so a negative value such as -1 matches no index and leaves nothing
                // checked.
                int ans = Integer.parseInt(qnas.get(position).getAnswer());
                // A recycled row still holds the options of the question it showed before. Its
                // listener is dropped first, so clearing them writes into no question.
                holder.qu_options.setOnCheckedChangeListener(null);
                holder.qu_options.clearCheck();
                holder.qu_options.removeAllViews();
                // One RadioButton is made per JSON option, and a missing "option" key leaves an
                // empty label. Each button's id is its index i, which is what makes the listener's
                // checkedId equal to the option index.
                for(int i=0;i<jsonArray.length();i++) {
                    String option = "";
                    RadioButton radioButton = new RadioButton(context);
                    try {
                        option = jsonArray.getJSONObject(i).getString("option");
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        jsonArray.getJSONObject(i).getInt("id");
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                    // Checking the button before addView lets the group take it as its checked
                    // button when it is added.
                    if(i == ans) {
                        radioButton.setChecked(true);
                    }
                    radioButton.setText(option);
                    radioButton.setTextColor(Color.parseColor("#0078E7"));
                    radioButton.setId(i);
                    radioButton.setTextSize(12f);

                    RadioGroup.LayoutParams params =
                            new RadioGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);

                    holder.qu_options.addView(radioButton, params);

                    // The listener is set again on each pass, and the last one set stays in force.
                    // Picking the third option gives checkedId 2, which is stored as the answer
                    // "2".
                    holder.qu_options.setOnCheckedChangeListener(
                            new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    qnas.get(position).setAnswer(Integer.toString(checkedId));
                                }
                            });
                }
        }


        else {
            holder.qu_options.setVisibility(View.INVISIBLE);
            holder.shortAns.setVisibility(View.VISIBLE);
            // The watcher of the question this row showed before is dropped, and the field shows this
            // question's own answer ("-1" being none yet) before the new watcher is added.
            holder.shortAns.removeTextChangedListener(holder.watcher);
            holder.shortAns.setText(qnas.get(position).getAnswer().equals("-1") ? "" : qnas.get(position).getAnswer());
            // Each keystroke stores the full text untrimmed. The watcher is kept in holder.watcher
            // so the next bind of this row can remove it.
            holder.shortAns.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    System.out.println(sequence);
                    qnas.get(position).setAnswer(sequence.toString());

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        }



    }

    @Override
    public int getItemCount() {
        return qnas.size();
    }

    /**
     * Returns the live list, not a copy, with whatever answers the rows have stored so far.
     */
    public ArrayList<JobApplyQNA> getAns(){
        return qnas;
    }

    public class viewholder extends RecyclerView.ViewHolder {

        public TextView qu;
        public EditText shortAns;
        public  RadioGroup qu_options;
        /**
         * Holds the watcher attached at the last short-answer bind of this row, or null before any
         * such bind.
         */
        public TextWatcher watcher;

        public viewholder(@NonNull View itemView) {
            super(itemView);
            qu = itemView.findViewById(R.id.qu);
            qu_options = itemView.findViewById(R.id.qu_options);
            shortAns = itemView.findViewById(R.id.short_ans);
        }
    }
}
