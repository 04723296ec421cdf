/*
 * Runs a multiple-choice quiz screen that loads a list of question IDs from DBHelper and shows one
 * question at a time. The "extra_data" intent value picks the list: random, the SC list, or the
 * questions of one type. The Next button and horizontal flings move eo_index through the list with
 * wrap-around, and each move goes through initForm, which refills eo and the screen. Commit
 * compares the checked letter with the question's I_Count and bumps a grade counter. Viewing an
 * answer spends a coin from coinCount; coins come from a finished rewarded ad or a failed
 * rewarded-ad load, and with neither the answer is shown anyway, while native ads are reloaded
 * every fourth question and on vertical flings.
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

/**
 * Implements OnGestureListener so the detector built in onCreate can hand flings from onTouchEvent
 * back to this activity.
 */
public class ExamVc extends AppCompatActivity implements GestureDetector.OnGestureListener {

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private AdLoader adLoader;
    /**
     * Question IDs in display order, filled once in onCreate; every navigation step reads it
     * through eo_index.
     */
    private ArrayList<String> lst = null;
    /**
     * Question currently on screen, replaced by each initForm call and null when the lookup
     * returns nothing; bookmark, answer and commit all read it.
     */
    private ExamModel eo = null;
    private DBHelper db = null;
    /**
     * Zero-based position of the current question in lst; the topic line shows it one-based.
     */
    private int eo_index = 0;
    /**
     * Letter of the checked option, written by selectRadioButton; an empty value makes commit
     * refuse with a toast.
     */
    private String selectA2D = "";
    GestureDetector detector;
    /**
     * ID at lst[eo_index], kept apart from eo so the rewarded-ad callbacks can restore the
     * question after commonDialog has called initForm("0").
     */
    private String ExamId = "0";
    private RewardedAd rewardedAd;
    private int coinCount;
    /**
     * True while a rewarded-ad request is in flight, so startGame does not start a second one.
     */
    boolean isLoading;
    RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_vc);
        coinCount = 0; //初始化积分
        Context context = getApplicationContext();
        db = new DBHelper(context);
        detector = new GestureDetector(this,this);

        // The completion callback is empty; the ad loads below are issued without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdLoader.Builder builder = new AdLoader.Builder(this, ADMOB_AD_UNIT_ID);
        // On success the native ad fills the template and shows it; on failure the template is
        // hidden with INVISIBLE, which keeps its layout space.
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        TemplateView template = findViewById(R.id.my_template);
                        template.setNativeAd(unifiedNativeAd);
                        template.setVisibility(View.VISIBLE);
                    }
                }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                TemplateView template = findViewById(R.id.my_template);
                template.setVisibility(View.INVISIBLE);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().setRequestCustomMuteThisAd(true).build()).build();
        adLoader.loadAd(new AdRequest.Builder().build());

        // Starts a rewarded-ad load at once so one may be ready by the first answer request.
        loadRewardedAd();

        String values = getIntent().getStringExtra("extra_data");
        ImageButton btnSc = findViewById(R.id.btnSc);
        ImageButton btnAnswer = findViewById(R.id.btnAnswer);
        ImageButton btnNext = findViewById(R.id.btnNext);
        ImageButton btnCommit = findViewById(R.id.btnCommit);
        // The suffix "RAND" is checked before "SC"; any other value is passed whole as the type
        // ID.
        if (values.endsWith("RAND")){
            lst = db.getRandExamList();
        }else if(values.endsWith("SC")){
            lst = db.getExamListBySc();
        }else{
            lst = db.getExamListByTypID(values);
        }
        // lst holds question IDs. With an empty list every action button stays hidden and no
        // listeners are attached.
        if (lst.size() > 0){
            // btnCommit is not shown here; initForm shows it only for a question with four
            // options.
            initForm(lst.get(0));
            ExamId = lst.get(0);
            btnSc.setVisibility(View.VISIBLE);
            btnAnswer.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playMp3("ding.m4a");
                    //网络异常判断...
                    Context context = getApplicationContext();
                    int res = getNetWorkInfo(context);
                    if (res == -1) {
                        Toast.makeText(ExamVc.this, "请先联网后使用！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Wraps to the start: with 5 IDs and eo_index 4, Next goes to index 0.
                    if (eo_index < lst.size() - 1) {
                        eo_index = eo_index + 1;
                    } else {
                        eo_index = 0;
                    }
                    ExamId = lst.get(eo_index);
                    initForm(lst.get(eo_index));
                    if (adLoader != null) {
                        // Refreshes the native ad on indices that are multiples of 4, e.g. 0, 4,
                        // 8; wrapping back to 0 also triggers it.
                        if (eo_index % 4 ==0){
                            adLoader.loadAd(new PublisherAdRequest.Builder().build());
                        }
                    }
                }
            });


            btnSc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playMp3("ding.m4a");
                    // Negating BOOKMARK makes the same button toggle: 1 becomes -1 and back to 1,
                    // while a value of 0 stays 0.
                    db.exeSQL("UPDATE SAFETY_TOPIC SET BOOKMARK=-BOOKMARK WHERE ID=" + eo.getId());
                }
            });

            btnAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playMp3("ding.m4a");
                    //网络异常判断...
                    Context context = getApplicationContext();
                    int res = getNetWorkInfo(context);
                    if (res == -1) {
                        Toast.makeText(ExamVc.this, "请先联网后使用！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 判断coinCount 变量是否大于0
                    if (getCoins() > 0) {
                        setCoins(-1);
                        showAnswer();
                        return;
                    }
                    // With no coins, a loaded rewarded ad leads to the offer dialog; otherwise a
                    // new load is requested and the answer is shown straight away.
                    if (rewardedAd.isLoaded()) {
                        //激励广告准备完成
                        commonDialog("答案或解析提示");
                    } else {
                        //重新加载广告
                        startGame();
                        //无广告强制查看答案:
                        showAnswer();
                    }
                }
            });

            //Commit(提交)
            btnCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playMp3("ding.m4a");
                    //网络异常判断...
                    Context context = getApplicationContext();
                    int res = getNetWorkInfo(context);
                    if (res == -1) {
                        Toast.makeText(ExamVc.this, "请先联网后使用！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 查询光标所在的选项 0:正确;1:不正确;-1:未选择
                    int rs = -1;
                    if (selectA2D.endsWith("A")) {
                        // I_Count holds the correct option as 1 to 4 in A to D order: selecting
                        // "C" when I_Count is 3 gives rs 0.
                        rs =eo.getI_Count() != 1 ? 1 : 0;
                    } else if (selectA2D.endsWith("B")) {
                        rs = eo.getI_Count() != 2 ? 1 : 0;
                    } else if (selectA2D.endsWith("C")) {
                        rs = eo.getI_Count() != 3 ? 1 : 0;
                    } else if (selectA2D.endsWith("D")) {
                        rs =eo.getI_Count() != 4 ? 1 : 0;
                    } else {
                        Toast.makeText(ExamVc.this, "请先从上面选一项再提交！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //统计成绩
                    if (rs == 0) {
                        // Neither UPDATE has a WHERE clause, so every row of SAFETY_TOPIC_GRADE is
                        // incremented.
                        db.exeSQL("UPDATE SAFETY_TOPIC_GRADE SET OCS=OCS+1 ");
                        Toast.makeText(ExamVc.this, "正确", Toast.LENGTH_SHORT).show();
                    } else if (rs == 1) {
                        db.exeSQL("UPDATE SAFETY_TOPIC_GRADE SET ECS=ECS+1 ");
                        // A wrong answer offers the ad dialog only when an ad is ready and no coin
                        // is held; otherwise it shows a toast and asks for another ad load.
                        if (rewardedAd.isLoaded() && getCoins() == 0) {
                            commonDialog("您所选答案错误:");
                        } else {
                            Toast.makeText(ExamVc.this, "错误", Toast.LENGTH_SHORT).show();
                            startGame();
                        }
                    }
                }
            });

            //添加RadioGroup监听器
            radioGroup = findViewById(R.id.RG);
            // The listener keeps selectA2D in step with the group; clearCheck in initForm also
            // fires it, so each new question starts with no selection.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    selectRadioButton();
                }
            });

        } else {
            // Commit is hidden here as well, since initForm never runs for an empty list.
            btnSc.setVisibility(View.INVISIBLE);
            btnAnswer.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.INVISIBLE);
            btnCommit.setVisibility(View.INVISIBLE);
            Toast.makeText(ExamVc.this, "没有查询到数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs eo to be non-null; the answer goes to AnswerVc2 after two newlines, and
     * REORDER_TO_FRONT brings an existing AnswerVc2 forward instead of stacking a new one.
     */
    private void showAnswer() {
        //showAnswerView
        Intent intent = new Intent(this, AnswerVc2.class);
        intent.putExtra("extra_data", "\n\n" + eo.getAnswer());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Loads the question with the given ID into eo and rebuilds the screen; navigation, onCreate
     * and the ad callbacks all go through here.
     */
    private void initForm(String ExamId) {
        //初始化题的内容
        TextView topic = findViewById(R.id.topic);
        RadioButton rb_a = findViewById(R.id.rb_a);
        RadioButton rb_b = findViewById(R.id.rb_b);
        RadioButton rb_c = findViewById(R.id.rb_c);
        RadioButton rb_d = findViewById(R.id.rb_d);
        ImageButton btnCommit = findViewById(R.id.btnCommit);
        ImageButton btnSc = findViewById(R.id.btnSc);
        ImageButton btnAnswer = findViewById(R.id.btnAnswer);
        ImageButton btnNext = findViewById(R.id.btnNext);
        eo = db.getExamFromID(ExamId);
        //判定eo是否为空对象
        if (eo == null) {
            rb_a.setVisibility(View.INVISIBLE);
            rb_b.setVisibility(View.INVISIBLE);
            rb_c.setVisibility(View.INVISIBLE);
            rb_d.setVisibility(View.INVISIBLE);
            btnCommit.setVisibility(View.INVISIBLE);
            btnSc.setVisibility(View.INVISIBLE);
            btnAnswer.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.INVISIBLE);
            topic.setText("         Loading…………   ");
            topic.setTextSize(30);
            return;
        }
        topic.setTextSize(14);
        topic.setVisibility(View.VISIBLE);
        // eo_index + 1 is added as a number before the text joins in: index 2 of 10 gives "3 / 10
        // :   " followed by the topic.
        topic.setText(eo_index + 1 + " / " + lst.size() + " :   " + eo.getTopic());
        ArrayList<String> abcdList = eo.getA2d();
        RadioGroup rg = findViewById(R.id.RG);

        btnSc.setVisibility(View.VISIBLE);
        btnAnswer.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);

        //如果有4个选项,显示选项.
        if (abcdList.size() == 4) {
            rb_a.setText("A: " + abcdList.get(0));
            rb_b.setText("B: " + abcdList.get(1));
            rb_c.setText("C: " + abcdList.get(2));
            rb_d.setText("D: " + abcdList.get(3));
            rb_a.setVisibility(View.VISIBLE);
            rb_b.setVisibility(View.VISIBLE);
            rb_c.setVisibility(View.VISIBLE);
            rb_d.setVisibility(View.VISIBLE);
            //选项全部置为未选
            rb_a.setChecked(false);
            rb_b.setChecked(false);
            rb_c.setChecked(false);
            rb_d.setChecked(false);
            rg.clearCheck();
            btnCommit.setVisibility(View.VISIBLE);
        } else {
            rb_a.setVisibility(View.INVISIBLE);
            rb_b.setVisibility(View.INVISIBLE);
            rb_c.setVisibility(View.INVISIBLE);
            rb_d.setVisibility(View.INVISIBLE);
            btnCommit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the checked ID from the radioGroup field, which onCreate sets only when the list is
     * not empty.
     */
    private void selectRadioButton() {
        int radioButtonId = radioGroup.getCheckedRadioButtonId();
        RadioButton radioButton = findViewById(radioButtonId);
        // Takes only the letter of "A: text" as the selection; with none checked it is cleared.
        selectA2D = radioButton == null ? "" : radioButton.getText().toString().substring(0, 1); //取ABCD字
    }

    /**
     * Offers the rewarded ad; the negative button only closes the dialog.
     */
    private void commonDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage("休息一下！在观看广告后才可查看答案解析？");
        builder.setNegativeButton("再思考一下", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("观看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The form is swapped for ID "0" before the video, and the ad callbacks restore
                // the real question from ExamId.
                initForm("0");
                showRewardedVideo();
            }
        });
        builder.create().show();
    }

    private void loadRewardedAd() {
        // A new RewardedAd is built only when none exists or the current one has not loaded, so a
        // ready ad is never replaced.
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            rewardedAd = new RewardedAd(this, AD_UNIT_ID);
            isLoading = true;
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    //广告加载完成
                    isLoading = false;
                }

                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    isLoading = false;
                    // A failed load grants one coin, so the next answer request can still show the
                    // answer.
                    addCoins(1);  // 广告加载失败，赠送一个硬币
                }
            };
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        }
    }

    //加载广告
    private void startGame() {
        // Requests a new rewarded ad only when none is ready and none is loading.
        if (!rewardedAd.isLoaded() && !isLoading) {
            loadRewardedAd();
        }
    }

    private void addCoins(int coins) {
        coinCount += coins;
    }

    private int getCoins() {
        return coinCount;
    }

    /**
     * Adds its argument to the count; callers pass -1 to spend one coin.
     */
    private void setCoins(int coins) {
        coinCount += coins;
    }

    private void showRewardedVideo() {
        // Does nothing when the ad is no longer loaded at this point.
        if ((rewardedAd.isLoaded())) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    //广告打开,开始视频播放
                }

                @Override
                public void onRewardedAdClosed() {
                    //广告关闭
                    initForm(ExamId);
                    loadRewardedAd();
                    if (getCoins() > 0) {
                        setCoins(-1);
                        showAnswer();
                    }
                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // 观看广告完成，添加硬币
                    addCoins(rewardItem.getAmount());
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // On a failed show the question is restored and no coin is granted.
                    initForm(ExamId);
                }
            };
            rewardedAd.show(this, adCallback);
        }
    }

    //手势库函数
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result comes straight from the detector.
        return detector.onTouchEvent(event);
    }

    /**
     * Of the gesture callbacks, only onFling acts; the rest do nothing and return false where a
     * value is needed.
     */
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
     * A horizontal move over 120 pixels wins over a vertical one: from x 400 to x 250 is 150, so
     * the previous question is shown. The velocity checks only rule out zero, and the method
     * always returns false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float startX = e1.getX();
        float endX = e2.getX();
        float start_y = e1.getY();
        float end_y = e2.getY();
        //判断List中存在数据
        if (lst.size() == 0) {
            return false;
        }
        if (startX - endX > 120 && Math.abs(velocityX) > 0) {
            //左滑,上一题
            playMp3("sou.m4a");
            if (eo_index >= 1) {
                eo_index = eo_index - 1;
            } else {
                // Moving back from index 0 wraps to the last question.
                eo_index = lst.size() - 1;
            }
            ExamId = lst.get(eo_index);
            initForm(lst.get(eo_index));
            if (adLoader != null) {
                if (eo_index % 4 ==0){
                    adLoader.loadAd(new PublisherAdRequest.Builder().build());
                }
            }
        } else if (endX - startX > 120 && Math.abs(velocityX) > 0) {
            playMp3("sou.m4a");
            //右滑,下一题
            if (eo_index < lst.size() - 1) {
                eo_index = eo_index + 1;
            } else {
                eo_index = 0;
            }
            ExamId = lst.get(eo_index);
            initForm(lst.get(eo_index));
            if (adLoader != null) {
                if (eo_index % 4 ==0){
                    adLoader.loadAd(new PublisherAdRequest.Builder().build());
                }
            }
        } else if (start_y - end_y > 120 && Math.abs(velocityY) > 0) {
            //向上滑动加载广告-[下一个]
            if (adLoader != null) {
                adLoader.loadAd(new PublisherAdRequest.Builder().build());
            }
        } else if (end_y - start_y > 120 && Math.abs(velocityY) > 0) {
            //向下滑动加载广告-[下一个]
            if (adLoader != null) {
                adLoader.loadAd(new PublisherAdRequest.Builder().build());
            }
        }
        return false;
    }

    /**
     * Returns -1 with no active network, 0 for mobile and 1 for Wi-Fi; any other network type also
     * leaves -1, and callers treat it as offline.
     */
    public int getNetWorkInfo(Context context) {
        int res = -1;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return res;
        }
        int netType = activeNetwork.getType();
        switch (netType) {
            case ConnectivityManager.TYPE_MOBILE:
                res = 0;
                break;
            case ConnectivityManager.TYPE_WIFI:
                res = 1;
                break;
            default:
                break;
        }
        return res;
    }

    private void playMp3(String mp3) {
        // A new player is created on every call and released when its sound ends.
        MediaPlayer mediaPlayer = new MediaPlayer();
        AssetManager assetManager = getResources().getAssets();
        try {
            // openFd throws for a missing asset or a compressed one, and the catch below then
            // releases the player.
            AssetFileDescriptor afd = assetManager.openFd(mp3);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            // prepare runs synchronously, which suits short sound effects played from the click
            // handlers.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            mediaPlayer.release();
            e.printStackTrace();
        }
    }
}
