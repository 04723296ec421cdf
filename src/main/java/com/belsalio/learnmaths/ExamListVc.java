/*
 * Lists the question categories from the database and starts the question screen for the tapped
 * row. The row strings come straight from DBHelper.getExamList() into a plain ArrayAdapter. The
 * same list then serves the click listener, which cuts the id out of the tapped row and passes it
 * on as extra_data.
 */
package com.belsalio.learnmaths;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belsalio.learnmaths.DbHelper.DBHelper;

import java.util.ArrayList;

/**
 * Category list: shows DBHelper.getExamList() ("id -- topic"); tapping one opens ExamVc2 on the
 * questions of that type.
 */
public class ExamListVc extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_list_vc);

        DBHelper db = new DBHelper(getApplicationContext());
        // Final because the anonymous click listener reads it. The adapter shows these strings
        // unchanged, so list position and list index match.
        final ArrayList<String> examList = db.getExamList();
        ListView listView = findViewById(R.id.examList);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, examList));
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(ExamListVc.this,ExamVc2.class);
                        // ExamVc2 reads the type id, the part before " -- ", as extra_data.
                        intent.putExtra("extra_data",examList.get(position).split(" -- ")[0]);
                        // An ExamVc2 already on top of the back stack receives this intent through
                        // onNewIntent instead of a second instance being created.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
        );
    }
}
