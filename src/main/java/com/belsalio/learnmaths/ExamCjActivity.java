/*
 * Builds the results screen by opening a DBHelper on the application context and putting the
 * strings getExamGRADE returns for 0 and 1 into the wrong-count and right-count views.
 */
package com.belsalio.learnmaths;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsalio.learnmaths.DbHelper.DBHelper;

/**
 * Results screen: the counts of wrong and right answers from SAFETY_TOPIC_GRADE.
 */
public class ExamCjActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_cj);

        // The texts are read once in onCreate, so new grades appear only when the screen is
        // created again.
        DBHelper db = new DBHelper(getApplicationContext());
        ((TextView)findViewById(R.id.gradeError)).setText(db.getExamGRADE(0));
        ((TextView)findViewById(R.id.gradeRight)).setText(db.getExamGRADE(1));
    }
}
