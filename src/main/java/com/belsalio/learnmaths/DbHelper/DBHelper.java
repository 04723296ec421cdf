/*
 * Copies a bundled SQLite database from the app's assets into its private database directory, then
 * keeps one writable handle open for exam queries. The constructor's order matters: it resolves
 * the target directory, copies the asset when needed, and only then opens the database, so the
 * helper opens the copied file. A "dbVersion" preference records which DB_VERSION was last copied,
 * so a raised constant forces a fresh copy. The query methods read topic, answer, option, category
 * and grade tables and return topic IDs as strings, display strings, or an ExamModel.
 */
package com.belsalio.learnmaths.DbHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belsalio.learnmaths.ViewModel.ExamModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    private String filePath;
    private static final String DB_NAME = "db0926.db";
    /**
     * Compared with the stored "dbVersion" preference to decide whether the asset is copied again,
     * and also passed to SQLiteOpenHelper.
     */
    private static final int DB_VERSION = 3; //主版本号
    private SQLiteDatabase db;

    public DBHelper(Context context) {
        super(context, DB_NAME, null,DB_VERSION);
        // Must run before initExternalDB, which builds its paths from filePath.
        filePath = context.getDatabasePath(DB_NAME).getParent();
        System.out.println(filePath);
        initExternalDB(context);
        // Opened after the copy so the helper sees the asset's tables; this may trigger onCreate
        // or onUpgrade, which change no schema.
        db = this.getWritableDatabase();
    }

    /**
     * 数据库由资源文件拷贝而来，无需建表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * 外部数据库的初始化，从资源文件中将db0926.db写入到app内部
     * @param context 上下文
     */
    private void initExternalDB(Context context){
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open("databases/"+DB_NAME);
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            // java.io.File collapses the doubled and trailing separators, so this resolves to
            // filePath/db0926.db.
            File file = new File(filePath + "//" +  DB_NAME + "//");//注意这里的db名字
            SharedPreferences sp = context.getSharedPreferences("dbVersion", Context.MODE_PRIVATE);
            // Defaults to 1 when nothing is stored: a first run with DB_VERSION 3 gives 3 <= 1
            // false, so the file is copied; after storing 3, 3 <= 3 skips the copy.
            int version = sp.getInt("dbVersion", 1);
            //防止新的db版本没有拷贝到内部
            if (file.exists() && DB_VERSION <= version) {
                System.out.println("数据库已存在");
                return;
            } else {
                // Overwrites any existing database file, discarding data written to it by earlier
                // runs.
                fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    fos.flush();
                }
                // The version is stored only after the whole loop finishes, so an IOException
                // mid-copy leaves the old value and the next construction copies again.
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("dbVersion",DB_VERSION);
                editor.commit();
            }
        } catch (IOException e) {
            // Errors are only printed; the constructor still goes on to open whatever file exists.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 版本升级时，若新版本号大于旧版本号则调用onCreate
     * @param db  SQLiteDatabase
     * @param oldVersion  旧版本号
     * @param newVersion  新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate is empty, so an upgrade changes no schema; new content arrives only through the
        // asset copy.
        if (newVersion > oldVersion) {
            onCreate(db);
        }
    }

    /**
     * Each arg binds to one ? placeholder in order; the caller must close the returned Cursor.
     */
    public Cursor query(String sql, String ... args) {
        return db.rawQuery(sql, args);
    }

    /**
     * 执行sql命令,无值返回,目的在于增删改
     * @param sql 输入sql语句
     */
    public void exeSQL(String sql){
        db.execSQL(sql);
    }

    public ArrayList<String>  getRandExamList(){
        ArrayList<String> exam_ID_List = new ArrayList<String>();
        // Returns up to 10 IDs in random order, fewer when fewer rows pass the TMP5 filter.
        Cursor cursor = db.rawQuery("SELECT ID from SAFETY_TOPIC WHERE TMP5='' ORDER BY  RANDOM() limit 10",null);
        if (cursor.moveToFirst()){
            do {
                exam_ID_List.add(String.valueOf(cursor.getInt(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return exam_ID_List;
    }


    /**
     * 得到成绩结果字符串
     * @param errorSum 0 表示返回答错数，否则返回答对数
     * @return 正确或者错误的字符串
     */
    public String getExamGRADE(int errorSum)
    {
        String Grade ;
        // Each row overwrites Grade, so with several rows the last row's value is returned.
        Cursor cursor = db.rawQuery("SELECT ECS,OCS from SAFETY_TOPIC_GRADE ",null);

        if (cursor.moveToFirst()){
            do {
                // errorSum 0 reads ECS, column 0; any other value reads OCS, column 1.
                if (errorSum == 0) {
                    Grade = "答错：" + String.valueOf(cursor.getInt(0)) + " 道";
                } else {
                    Grade = "答对：" + String.valueOf(cursor.getInt(1)) + " 道";
                }
            } while (cursor.moveToNext());
        } else {
            Grade = "暂未作答习题";
        }
        cursor.close();
        return Grade;
    }

    /**
     * 根据类型标识，获得所属的考题id集合
     * @param TYP_ID 类型标识
     * @return 考题id集合
     */
    public ArrayList<String> getExamListByTypID(final String TYP_ID){
        ArrayList<String> exam_ID_List = new ArrayList<String>();
        // TYP_ID is bound as a parameter, and IDs come back in ascending order.
        Cursor cursor = db.rawQuery("SELECT ID from SAFETY_TOPIC WHERE TYP=? ORDER BY ID",
                new String[]{TYP_ID});
        if (cursor.moveToFirst()){
            do {
                exam_ID_List.add(String.valueOf(cursor.getInt(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return exam_ID_List;
    }

    /**
     * 得到收藏考题的id集合列表
     * @return 考题id集合
     */
    public ArrayList<String> getExamListBySc(){
        ArrayList<String> exam_ID_List = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT ID from SAFETY_TOPIC WHERE BOOKMARK=1 ORDER BY ID",
                null);
        if (cursor.moveToFirst()){
            do {
                exam_ID_List.add(String.valueOf(cursor.getInt(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exam_ID_List;
    }

    /**
     * 得到所有考题分类的名对分类集合列表
     * @return 考题分类名对
     */
    public ArrayList<String> getExamList(){
        ArrayList<String> exam_List = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT ID,TOPIC " +
                "from SAFETY_TOPIC_TYPE WHERE BZ='2' ORDER BY ID",null);
        if (cursor.moveToFirst()){
            do {
                // A row with ID 5 and TOPIC X yields "5 -- X".
                exam_List.add((String.valueOf(cursor.getInt(0)) + " -- " + cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exam_List;
    }

    /**
     * 根据考题的id获得详细的考题信息
     * @param ExamID 考题id号
     * @return 考题信息，无结果时为null
     */
    public ExamModel getExamFromID(String ExamID){
        int i_Cycle = 0;//循环计数
        ExamModel exam = null;
        // The join yields one row per SAFETY_TOPIC_BODY entry, sorted by I_SORT; the left join
        // keeps the topic when it has no entries, with column 3 null.
        Cursor cursor = db.rawQuery("SELECT A.ID,A.TOPIC,B.TXT A_T,C.TXT S_T,C.IS_OK,A.BOOKMARK " +
                "FROM SAFETY_TOPIC A LEFT OUTER JOIN  SAFETY_TOPIC_BODY C ON A.ID=C.F_ID" +
                " ,SAFETY_TOPIC_ANSWER B   WHERE A.ID=B.TOPIC_ID " +
                " AND A.TMP5='' and a.id= ? ORDER BY A.ID,C.I_SORT",
                new String[]{(ExamID)});
        if (cursor.moveToFirst()) {
            // ID, topic, answer and bookmark repeat on every row, so they are read once from the
            // first.
            exam = new ExamModel();
            exam.setId(cursor.getString(0));
            exam.setTopic(cursor.getString(1));
            exam.setAnswer(cursor.getString(2));
            exam.setSc(cursor.getInt(5));
            ArrayList<String> aList = new ArrayList<String>();
            do {
                // 1-based row position, counted even for rows with a null option; if the third row
                // has IS_OK 1, I_Count becomes 3, and a later match overwrites an earlier one.
                i_Cycle++;
                if (cursor.getString(3)!=null){
                    aList.add(cursor.getString(3));
                } if (cursor.getInt(4) == 1)
                {
                    exam.setI_Count(i_Cycle);
                }
            } while (cursor.moveToNext());
            exam.setA2d(aList);
        }
        cursor.close();
        // Null when no row matches the ID and filters.
        return exam;
    }
}
