/*
 * Holds one question as plain fields, set and read through getters and setters with no checks, so
 * any value, null included, is kept as given. getA2d returns the stored list itself, so changes a
 * caller makes to it show in this model. sc has a setter but no getter.
 */
package com.belsalio.learnmaths.ViewModel;

import java.util.ArrayList;

/**
 * 考题信息：题号、题目、答案、收藏标记、正确选项的序号(1-4)和选项列表
 */
public class ExamModel {
    private String id;
    private String topic;
    private String answer;
    private int sc;
    private int i_Count;
    private ArrayList<String> a2d;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setSc(int sc) {
        this.sc = sc;
    }

    public int getI_Count() {
        return i_Count;
    }

    public void setI_Count(int i_Count) {
        this.i_Count = i_Count;
    }

    public ArrayList<String> getA2d() {
        return a2d;
    }

    /**
     * Keeps the caller's list reference instead of a copy.
     */
    public void setA2d(ArrayList<String> a2d) {
        this.a2d = a2d;
    }
}
