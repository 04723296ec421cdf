package com.belsalio.learnmaths;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Answer screen: shows the answer text that the question screens hand over as extra_data.
 */
public class AnswerVc2 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_vc2);

        ((TextView)findViewById(R.id.answer)).setText(getIntent().getStringExtra("extra_data"));
    }
}
