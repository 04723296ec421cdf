/*
 * Runs a multiple-choice quiz over a list of question ids from DBHelper, showing one question at a
 * time with four radio options and a native ad. The list is chosen once in onCreate. After that,
 * eo_index, ExamId and eo always describe the question on screen: the Next button and horizontal
 * flings move the index and call initForm, which reloads eo. Commit compares the checked letter
 * with eo and writes counters to the database. The answer button shows the explanation in
 * AnswerVc2 while coinCount is above zero; rewarded ads add coins, and a failed ad load adds one
 * as well.
 */
package com.belsalio.learnmaths;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.belsalio.learnmaths.DbHelper.DBHelper;
import com.belsalio.learnmaths.ViewModel.ExamModel;

import java.io.IOException;
import java.util.ArrayList;

public class ExamVc2 extends AppCompatActivity implements GestureDetector.OnGestureListener {

    /**
     * Question ids in the order DBHelper returned them; eo_index points into this list and wraps
     * at both ends.
     */
    private ArrayList<String> lst = null;
    /**
     * Question loaded by the latest initForm call; the click handlers read it, so it must match
     * the id on screen.
     */
    private ExamModel eo = null;
    private DBHelper db = null;
    private int eo_index=0;
    /**
     * True from a rewarded-ad request until either load callback fires; startGame checks it so a
     * second request is not sent while one is pending.
     */
    boolean isLoading;
    private static final String AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";
    private RewardedAd rewardedAd;
    /**
     * Answer views the user may still open; reset to 0 in onCreate, raised by an earned reward or
     * a failed ad load, lowered by one per paid answer.
     */
    private int coinCount;
    RadioGroup radioGroup  ;
    /**
     * First letter of the checked option label, or "" when nothing is checked; the commit handler
     * compares it with A to D.
     */
    private String selectA2D =  "";
    /**
     * Id of the question on screen, kept equal to lst.get(eo_index) so the rewarded-ad callbacks
     * can restore it after the dialog called initForm("0").
     */
    private String ExamId = "0";

    /**
     * Feeds touch events to this activity's gesture callbacks; only onFling does anything.
     */
    GestureDetector detector ;

    private static final String ADMOB_AD_UNIT_ID = "YOUR_NATIVE_AD_UNIT_ID";
    private AdLoader adLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam_vc2);
        coinCount=0;
        Context ctx = getApplicationContext();
        db = new DBHelper(ctx);
        detector = new GestureDetector(this,this);


        // The completion callback is empty, so the ad loads below are not held back until
        // initialization ends.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdLoader.Builder builder = new AdLoader.Builder(this, ADMOB_AD_UNIT_ID);

        // A native ad that loads is shown in the template view.
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        TemplateView template = findViewById(R.id.my_template);
                        template.setNativeAd(unifiedNativeAd);
                        template.setVisibility((View.VISIBLE));
                    }
                });

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setRequestCustomMuteThisAd(true)
                .build();

        // If loading fails, the template is hidden but keeps its layout space.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                TemplateView template = findViewById(R.id.my_template);

                template.setVisibility((View.INVISIBLE));
            }
        })
                .withNativeAdOptions(adOptions);

        adLoader = builder.build();

        adLoader.loadAd(new AdRequest.Builder().build());

        // Requested early so a rewarded ad may already be loaded when the user first asks for an
        // answer.
        loadRewardedAd();

        Intent intent = getIntent();

        // The suffix of this value picks the query: "RAND" takes the first branch, "SC" the
        // second, and any other value goes unchanged to getExamListByTypID as a type id.
        String StrValue = intent.getStringExtra("extra_data");

        ImageButton btnSc = findViewById(R.id.btnSc);
        ImageButton btnAnswer = findViewById(R.id.btnAnswer);
        ImageButton btnNext = findViewById(R.id.btnNext);
        ImageButton btnCommit = findViewById(R.id.btnCommit);

        if (StrValue.endsWith("RAND"))
        {
            lst = db.getRandExamList();
        }
        else if (StrValue.endsWith("SC"))
        {
            lst = db.getExamListBySc();
        }
        else {
            lst = db.getExamListByTypID(StrValue);
        }
        // With an empty list every button is hidden and no listeners are set; otherwise commit
        // visibility is left to initForm, which shows it only for four-option questions.
        if (lst.size()>0)
        {
            initForm(lst.get(0)) ;
            ExamId = lst.get(0);
            btnSc.setVisibility(View.VISIBLE);
            btnAnswer.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            // Advances with wrap-around: with 5 ids, index 4 goes back to 0. The native ad is
            // reloaded when the new index is a multiple of 4 (0, 4, 8, …).
            btnNext.setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            playMp3("ding.m4a");
                            Context ctx2 = getApplicationContext();
                            int netstat=getNetWorkInfo(ctx2);
                            // getNetWorkInfo returns -1 when there is no active network, and also
                            // for any network type other than mobile or wifi.
                            if (netstat==-1)
                            {
                                Toast.makeText(ExamVc2.this, "请先联网后使用！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (eo_index<lst.size()-1)
                            {
                                eo_index++;
                            }
                            else
                            {
                                eo_index=0;
                            }
                            ExamId=lst.get(eo_index);
                            initForm(lst.get(eo_index)) ;
                            if(adLoader!= null){
                                if (eo_index%4==0){
                                    adLoader.loadAd(new PublisherAdRequest.Builder().build());
                                }

                            }
                        }
                    }
            );
            // Negates BOOKMARK for the current question, so a second press restores the value; a
            // row holding 0 stays 0. Unlike the other buttons, this one has no network check.
            btnSc.setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            playMp3("ding.m4a");
                            String strSQL = "UPDATE SAFETY_TOPIC SET BOOKMARK=-BOOKMARK WHERE ID=" + eo.getId();
                            db.exeSQL(strSQL);
                        }
                    }
            );
            btnAnswer.setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            playMp3("ding.m4a");
                            Context ctx2 = getApplicationContext();
                            int netstat=getNetWorkInfo(ctx2);
                            if (netstat==-1)
                            {
                                Toast.makeText(ExamVc2.this, "请先联网后使用！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A coin is spent before the answer is shown. With no coins and a
                            // loaded rewarded ad, the user is offered the ad. With no coins and no
                            // loaded ad, a new ad is requested and the answer is shown without
                            // spending anything.
                            if (getCoins() > 0) {
                                setCoins(-1);
                                showAnswer();
                            }
                            else {
                                if (rewardedAd.isLoaded())
                                {
                                    commonDialog( "答案或解析提示");
                                }
                                else
                                {
                                    startGame();
                                    showAnswer();
                                }

                            }
                        }
                    }
            );
            btnCommit.setOnClickListener(
                    new View.OnClickListener(){
                        @Override

                        public void onClick(View view) {
                            playMp3("ding.m4a");
                            Context ctx2 = getApplicationContext();
                            int netstat=getNetWorkInfo(ctx2);
                            if (netstat==-1)
                            {
                                Toast.makeText(ExamVc2.this, "请先联网后使用！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // res keeps -1 when no option is checked, so neither counter below is
                            // updated.
                            int res=-1;

                            // Each letter maps to an expected value 1 to 4 in getI_Count(); for
                            // example, checking "C" when getI_Count() is 3 gives res 0 (correct),
                            // and any other value gives 1.
                            if (selectA2D.endsWith("A"))
                            {
                                if (eo.getI_Count() != 1)
                                    res = 1;
                                else
                                    res = 0;
                            }
                            else if (selectA2D.endsWith("B"))
                            {
                                if (eo.getI_Count() != 2)
                                    res = 1;
                                else
                                    res = 0;
                            }
                            else if (selectA2D.endsWith("C"))
                            {
                                if (eo.getI_Count() != 3)
                                    res = 1;
                                else
                                    res = 0;
                            }
                            else if (selectA2D.endsWith("D"))
                            {
                                if (eo.getI_Count() != 4)
                                    res = 1;
                                else
                                    res = 0;
                            }
                            else
                            {
                                Toast.makeText(ExamVc2.this, "请先从上面选一项再提交！", Toast.LENGTH_SHORT).show();
                            }

                            if (res==0)
                            {
                                // The statement has no WHERE clause, so OCS is incremented on
                                // every row of SAFETY_TOPIC_GRADE.
                                String strSQL = "UPDATE SAFETY_TOPIC_GRADE " +
                                        "SET OCS=OCS+1 " ;

                                db.exeSQL(strSQL);
                                Toast.makeText(ExamVc2.this, "正确", Toast.LENGTH_SHORT).show();
                            }
                            else if (res==1)
                            {
                                String strSQL = "UPDATE SAFETY_TOPIC_GRADE " +
                                        "SET ECS=ECS+1 " ;

                                db.exeSQL(strSQL);
                                // After a wrong answer, a user without coins is offered the
                                // rewarded ad when one is loaded; otherwise only the toast appears
                                // and another ad is requested.
                                if (rewardedAd.isLoaded() && getCoins()==0)
                                {
                                    commonDialog( "您所选答案错误:");
                                }
                                else
                                {
                                    Toast.makeText(ExamVc2.this, "错误", Toast.LENGTH_SHORT).show();
                                    startGame();
                                }

                            }


                        }
                    }
            );
            radioGroup = findViewById(R.id.RG);
            // Fires on every change, including the clearCheck in initForm, so selectA2D returns to
            // "" when a new question is shown.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    selectRadioButton();

                }
            });
        }
        else
        {
            btnSc.setVisibility(View.INVISIBLE);
            btnAnswer.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.INVISIBLE);
            btnCommit.setVisibility(View.INVISIBLE);
            Toast.makeText(ExamVc2.this, "没有查询到数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the stored answer text, prefixed with two newlines, as extra_data. REORDER_TO_FRONT
     * brings an existing AnswerVc2 forward instead of stacking a second one.
     */
    private void showAnswer()
    {

        Intent intent = new Intent(ExamVc2.this,AnswerVc2.class);
        intent.putExtra("extra_data","\n\n" + eo.getAnswer());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }

    /**
     * Loads eo for the given id and redraws the question, options and buttons from it.
     */
    private void initForm(String id)
    {

        TextView topic=findViewById(R.id.topic);
        RadioButton rbA=findViewById(R.id.rb_a);
        RadioButton rbB=findViewById(R.id.rb_b);
        RadioButton rbC=findViewById(R.id.rb_c);
        RadioButton rbD=findViewById(R.id.rb_d);

        ImageButton btnCommit = findViewById(R.id.btnCommit);

        ImageButton btnSc = findViewById(R.id.btnSc);
        ImageButton btnAnswer = findViewById(R.id.btnAnswer);
        ImageButton btnNext = findViewById(R.id.btnNext);
        eo = db.getExamFromID(id);
        // When the lookup finds no row, all options and buttons are hidden and a large "Loading"
        // text is shown; the rewarded-ad callbacks leave this state by calling initForm(ExamId).
        if (eo==null)
        {

            rbA.setVisibility(View.INVISIBLE);
            rbB.setVisibility(View.INVISIBLE);
            rbC.setVisibility(View.INVISIBLE);
            rbD.setVisibility(View.INVISIBLE);
            btnCommit.setVisibility(View.INVISIBLE);

            btnSc.setVisibility(View.INVISIBLE);
            btnAnswer.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.INVISIBLE);

            topic.setText("         Loading\u2026\u2026\u2026\u2026   ");
            topic.setTextSize(30);
        }
        else
        {
            topic.setTextSize(14);
            topic.setVisibility(View.VISIBLE);
            // The position is 1-based: eo_index 2 in a list of 10 shows "3 / 10 :   " before the
            // question text.
            topic.setText((this.eo_index+1) +" / "+lst.size() + " :   " + eo.getTopic());

            ArrayList<String> abcdList = eo.getA2d();

            RadioGroup rg= findViewById(R.id.RG);
            btnSc.setVisibility(View.VISIBLE);
            btnAnswer.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            // Only a question with exactly four options gets radio buttons and a commit button;
            // otherwise both stay hidden, so no answer can be committed for it.
            if (abcdList.size()==4)
            {

                rbA.setText("A: "+ abcdList.get(0));
                rbB.setText("B: "+abcdList.get(1));
                rbC.setText("C: "+abcdList.get(2));
                rbD.setText("D: "+abcdList.get(3));
                rbA.setVisibility(View.VISIBLE);
                rbB.setVisibility(View.VISIBLE);
                rbC.setVisibility(View.VISIBLE);
                rbD.setVisibility(View.VISIBLE);

                // Clears the previous question's checked state; clearCheck also resets selectA2D.
                rbA.setChecked(false);
                rbB.setChecked(false);
                rbC.setChecked(false);
                rbD.setChecked(false);
                rg.clearCheck();
                btnCommit.setVisibility(View.VISIBLE);
            }
            else
            {

                rbA.setVisibility(View.INVISIBLE);
                rbB.setVisibility(View.INVISIBLE);
                rbC.setVisibility(View.INVISIBLE);
                rbD.setVisibility(View.INVISIBLE);
                btnCommit.setVisibility(View.INVISIBLE);
            }
        }

    }

    private void selectRadioButton()
    {

            RadioButton radioButton = findViewById(radioGroup.getCheckedRadioButtonId());

            // Keeps the first character of the label, e.g. "B: 12" gives "B"; none checked gives "".
            this.selectA2D=radioButton==null ? "" : radioButton.getText().toString().substring(0,1);

    }

    /**
     * The negative button only closes the dialog. The positive button blanks the form through
     * initForm("0") and then plays the rewarded ad, whose callbacks restore the question.
     */
    private void commonDialog(String Msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(Msg);
        dialog.setMessage("休息一下！在观看广告后才可查看答案解析？");
        dialog.setNegativeButton("再思考一下", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                //取消不必添加什么

            }
        }).setPositiveButton("观看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initForm("0") ;
                showRewardedVideo();
            }
        });
        // 显示
        dialog.create().show();
    }

    /**
     * A new RewardedAd object replaces the old one only when there is none yet or it has not
     * loaded, so a ready ad is never discarded.
     */
    private void loadRewardedAd() {
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            rewardedAd = new RewardedAd(this,
                    AD_UNIT_ID);
            isLoading = true;
            rewardedAd.loadAd(
                    new AdRequest.Builder().build(),
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onRewardedAdLoaded() {
                            isLoading = false;

                        }

                        @Override
                        public void onRewardedAdFailedToLoad(int errorCode) {
                            // A failed load still grants one coin, so the next answer press shows
                            // the answer instead of waiting for an ad.
                            isLoading = false;
                            // 广告加载失败时也奖励一次
                            addCoins(1);
                        }
                    });
        }
    }

    /**
     * Requests a rewarded ad only when none is loaded and no request is pending.
     */
    private void startGame() {
        if (!rewardedAd.isLoaded() && !isLoading) {
            loadRewardedAd();
        }

    }

    private void addCoins(int coins) {
        coinCount+=coins;
    }

    private int  getCoins() {
        return coinCount;
    }

    /**
     * Adds its argument just like addCoins; callers pass -1 to spend a coin.
     */
    private void setCoins(int coins) {
        coinCount+=coins;
    }

    /**
     * Does nothing unless an ad is loaded, so the form that initForm("0") blanked stays blank if
     * the ad is not ready.
     */
    private void showRewardedVideo() {
                if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback =
                    new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // Restores the current question, then preloads the next ad. The answer
                            // opens only if a reward raised coins above zero, so closing the ad
                            // without earning the reward shows nothing.
                            initForm(ExamId) ;
                            loadRewardedAd();
                            if (getCoins() > 0) {
                                setCoins(-1);
                                showAnswer();
                            }
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            // The coin count grows by the amount the ad network reports.
                            addCoins(reward.getAmount());
                            // User earned reward.
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            // Ad failed to display: the question that initForm("0") hid comes back.
                            initForm(ExamId) ;
                        }
                    };
            rewardedAd.show(ExamVc2.this, adCallback);
        }
    }

    /**
     * Returns whatever the detector reports for this event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Horizontal swipes longer than 120 pixels move between questions: right-to-left goes back,
     * left-to-right goes forward, and both wrap. For example, x1 = 400 and x2 = 200 gives 200 >
     * 120, so the previous question is shown. Horizontal movement is checked first, so a diagonal
     * swipe counts as horizontal. Vertical swipes only reload the native ad, and no network check
     * is made here.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 手势里所有x都是横坐标，所有y都是纵坐标
        float x1 = e1.getX();// 前一个手势的横坐标
        float x2 = e2.getX();// 后一个手势的横坐标
        float y1 = e1.getY();// 前一个手势的纵坐标
        float y2 = e2.getY();// 后一个手势的纵坐标
        // Without this guard, an empty list would give lst.size()-1 = -1 and lst.get would throw.
        if(lst.size()==0) return false;
        if (x1 - x2 > 120 && Math.abs(velocityX) > 0) {
            playMp3("sou.m4a");
            if (eo_index>=1)
            {
                eo_index--;
            }
            else
            {
                // From the first question, a back swipe wraps to the last one.
                eo_index=lst.size()-1;
            }
            ExamId=lst.get(eo_index);
            initForm(lst.get(eo_index)) ;
            if(adLoader!= null){
                if (eo_index%4==0){
                    adLoader.loadAd(new PublisherAdRequest.Builder().build());
                }

            }
        } else if (x2 - x1 > 120 && Math.abs(velocityX) > 0) {
            playMp3("sou.m4a");
            if (eo_index<lst.size()-1)
            {
                eo_index++;
            }
            else
            {
                eo_index=0;
            }
            ExamId=lst.get(eo_index);
            initForm(lst.get(eo_index)) ;
            if(adLoader!= null){
                if (eo_index%4==0){
                    adLoader.loadAd(new PublisherAdRequest.Builder().build());
                }

            }
        } else if (y1 - y2 > 120 && Math.abs(velocityY) > 0) {

            if(adLoader!= null){
                adLoader.loadAd(new PublisherAdRequest.Builder().build());
            }

        } else if (y2 - y1 > 120 && Math.abs(velocityY) > 0) {

            if(adLoader!= null){
                adLoader.loadAd(new PublisherAdRequest.Builder().build());
            }

        }
        return false;
    }

    /**
     * Returns 0 for mobile data, 1 for wifi, and -1 when there is no active network or its type is
     * anything else.
     */
    public int getNetWorkInfo(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        int res=-1;
        if (info==null) return res;

        int netType=info.getType();

        if (netType== ConnectivityManager.TYPE_MOBILE) {//代表移动网络
            res=0;
        } else if (netType == ConnectivityManager.TYPE_WIFI) {//代表wifi
            res=1;
        }
        return res;
    }

    /**
     * Each call creates its own MediaPlayer for the named asset. It is released when playback
     * completes, or at once if the asset cannot be opened. The descriptor can be closed right
     * after setDataSource, and prepare runs synchronously before start.
     */
    private void playMp3(String filename)
    {
        MediaPlayer player = new MediaPlayer();
        AssetManager am = getResources().getAssets();

        try {
            AssetFileDescriptor afd = am.openFd(filename);

            player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            afd.close();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();

        } catch (IOException e) {
            player.release();
            e.printStackTrace();
        }
    }
}
