package com.example.shomvob_v3.model;

import org.json.JSONArray;

/**
 * One extra question of a job application. Type 1 is multiple choice (the answer is the option
 * index as text); other types take a short text answer.
 */
public class JobApplyQNA {
    private int id;
    private String question;
    private JSONArray options;
    private int types;
    private String answer;

    public JobApplyQNA(int id, String question, JSONArray options, int types, String answer) {
        this.id = id;
        this.question = question;
        this.options = options;
        this.types = types;
        this.answer = answer;
    }

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public JSONArray getOptions() {
        return options;
    }

    public int getTypes() {
        return types;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
