/*
 * Drives the app under Robolectric the way a user would, starting each job from a freshly built
 * MainActivity. A test clicks a button, takes the launch intent the activity's shadow recorded,
 * checks its target class and builds the next activity from that same intent, so extras such as
 * extra_data arrive as in a real launch. setUp keeps the starting network info so tests can switch
 * connectivity off and back on; the ad loaders read the same ConnectivityManager, so going offline
 * makes ad loads fail. Media playback is redirected into the played list.
 */
package com.belsalio.learnmaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsalio.learnmaths.DbHelper.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Every job of the app, reached from the launcher activity the way a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Every data source the media info provider was asked about, in call order; the sound test
     * compares its last entry.
     */
    private final List<DataSource> played = new ArrayList<>();
    private Context app;
    private ConnectivityManager cm;
    /**
     * Captured before any test clears the active network, so setActiveNetworkInfo(online) can
     * restore it.
     */
    private NetworkInfo online;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        online = cm.getActiveNetworkInfo();
        // The host plays nothing: it records which asset (by its offset in the apk) each player got.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // MediaInfo(100, 0) gives each sound a 100 ms duration and no preparation delay, so idling
        // the looper for one second lets playback complete.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @Test
    public void start() {
        MainActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.my_template).getVisibility());
        // Parallel arrays: button i must start screens[i] with extras[i], e.g. index 3,
        // imageButtonCj, must start ExamCjActivity carrying "SC".
        String[] extras = {"RAND", "ONE", "SC", "SC"};
        int[] buttons = {R.id.imageButtonSj, R.id.imageButtonLb, R.id.imageButtonSc, R.id.imageButtonCj};
        Class<?>[] screens = {ExamVc.class, ExamListVc.class, ExamVc.class, ExamCjActivity.class};
        for (int i = 0; i < 4; i++) {
            click(home, buttons[i]);
            // started takes the oldest recorded launch, so each click is checked before the next
            // click adds another.
            assertEquals(extras[i], started(home, screens[i]).getStringExtra("extra_data"));
        }
    }

    @Test
    public void randomPracticeShowsTenQuestionsWithFourOptions() {
        ExamVc exam = open(home(), R.id.imageButtonSj, ExamVc.class);
        // Topic text is "position / total :   question", here the first of ten.
        assertTrue(text(exam, R.id.topic).startsWith("1 / 10 :   "));
        assertTrue(text(exam, R.id.rb_a).startsWith("A: "));
        assertTrue(text(exam, R.id.rb_d).startsWith("D: "));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.btnCommit).getVisibility());
    }

    @Test
    public void categoryListOpensTheQuestionsOfTheTappedType() {
        ExamListVc list = open(home(), R.id.imageButtonLb, ExamListVc.class);
        ListView listView = list.findViewById(R.id.examList);
        // Three categories, each row shown as "id -- name".
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("2 -- 减法", listView.getAdapter().getItem(1));
        ExamVc2 exam = category(1);
        // Row 1 is type 2, whose four questions start with this one.
        assertEquals("1 / 4 :   8 - 3 = ?", text(exam, R.id.topic));
    }

    @Test
    public void bookmarkJoinsAndLeavesTheBookmarkList() {
        // Bookmarks the first question of category 0, which the bookmark list then shows as its
        // only entry.
        click(category(0), R.id.btnSc);
        ExamVc marked = open(home(), R.id.imageButtonSc, ExamVc.class);
        assertEquals("1 / 1 :   8 + 3 = ?", text(marked, R.id.topic));

        // Pressing the bookmark button again removes it, so reopening the list finds nothing and
        // hides four buttons.
        click(marked, R.id.btnSc);
        ExamVc none = open(home(), R.id.imageButtonSc, ExamVc.class);
        assertEquals("没有查询到数据", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.btnSc, R.id.btnAnswer, R.id.btnNext, R.id.btnCommit}) {
            assertEquals(View.INVISIBLE, none.findViewById(id).getVisibility());
        }
    }

    @Test
    public void nextAndSwipesMoveBetweenQuestionsWrappingAtBothEnds() {
        // Category 0 has four questions. A left swipe (negative dx) goes back from 1 and wraps to
        // 4, Next goes from 4 back to 1, and a right swipe goes forward to 2.
        ExamVc2 exam = category(0);
        swipe(exam, -200, 0);
        assertEquals("4 / 4 :   15 + 8 = ?", text(exam, R.id.topic));
        click(exam, R.id.btnNext);
        assertEquals("1 / 4 :   8 + 3 = ?", text(exam, R.id.topic));
        swipe(exam, 200, 0);
        assertEquals("2 / 4 :   12 + 7 = ?", text(exam, R.id.topic));

        // A vertical swipe only reloads the native ad.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the native ad load fails and the template is hidden; back online it shows
        // again, and the question never changes.
        swipe(exam, 0, -200);
        assertEquals(View.INVISIBLE, exam.findViewById(R.id.my_template).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        swipe(exam, 0, 200);
        assertEquals(View.VISIBLE, exam.findViewById(R.id.my_template).getVisibility());
        assertEquals("2 / 4 :   12 + 7 = ?", text(exam, R.id.topic));
    }

    @Test
    public void submittingCountsRightAndWrongAnswersInTheResults() {
        ExamVc2 exam = category(0);
        // Commit with no option picked only raises a toast.
        click(exam, R.id.btnCommit);
        assertEquals("请先从上面选一项再提交！", ShadowToast.getTextOfLatestToast());

        // Option A holds 11, the right answer to 8 + 3.
        click(exam, R.id.rb_a);
        click(exam, R.id.btnCommit);
        assertEquals("正确", ShadowToast.getTextOfLatestToast());

        // Wrong, with a rewarded ad ready and no coin: the ad dialog instead of a toast.
        click(exam, R.id.rb_b);
        click(exam, R.id.btnCommit);
        assertEquals("您所选答案错误:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // A choice belongs to its question: on the next one, commit asks again and the same
        // letter can be picked anew.
        click(exam, R.id.btnNext);
        click(exam, R.id.btnCommit);
        assertEquals("请先从上面选一项再提交！", ShadowToast.getTextOfLatestToast());
        // The same reset on a choice is checked on the random-practice screen.
        ExamVc random = open(home(), R.id.imageButtonSj, ExamVc.class);
        click(random, R.id.rb_a);
        click(random, R.id.btnNext);
        // Clears the toast history so the assertion can only see a toast from this click.
        ShadowToast.reset();
        click(random, R.id.btnCommit);
        assertEquals("请先从上面选一项再提交！", ShadowToast.getTextOfLatestToast());
        click(random, R.id.rb_a);
        assertTrue(((RadioButton) random.findViewById(R.id.rb_a)).isChecked());

        // Only the two commits with a picked option in category 0 are counted: one right, one
        // wrong.
        ExamCjActivity results = open(home(), R.id.imageButtonCj, ExamCjActivity.class);
        assertEquals("答错：1 道", text(results, R.id.gradeError));
        assertEquals("答对：1 道", text(results, R.id.gradeRight));
    }

    @Test
    public void resultsWithoutAGradeRowSayNothingIsAnswered() {
        // With the grade table empty, both views show the same not-yet-answered text instead of
        // counts.
        new DBHelper(app).exeSQL("DELETE FROM SAFETY_TOPIC_GRADE");
        ExamCjActivity results = open(home(), R.id.imageButtonCj, ExamCjActivity.class);
        assertEquals("暂未作答习题", text(results, R.id.gradeError));
        assertEquals("暂未作答习题", text(results, R.id.gradeRight));
    }

    @Test
    public void watchingTheRewardedAdShowsTheAnswerScreen() {
        ExamVc2 exam = category(0);
        click(exam, R.id.btnAnswer);
        // Tapping Answer with a rewarded ad loaded asks first through this dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("答案或解析提示", shadowOf(dialog).getTitle());
        // The positive button shows the rewarded ad, which opens, grants a reward of 1 and closes
        // in one call; idling the main looper runs any posted work before the launch is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1 / 4 :   8 + 3 = ?", text(exam, R.id.topic));
        AnswerVc2 answer = next(exam, AnswerVc2.class);
        // The answer screen shows extra_data as sent, including its two leading newlines.
        assertEquals("\n\n8 + 3 = 11", text(answer, R.id.answer));
    }

    @Test
    public void withoutANetworkTheAdsFailAndTheButtonsAskForOne() {
        // Set before home() so the home screen's ad load already fails during setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = home();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.my_template).getVisibility());
        ExamVc2 exam = category(0);
        for (int id : new int[]{R.id.btnNext, R.id.btnAnswer, R.id.btnCommit}) {
            // Reset on every pass so one button's toast cannot satisfy the check for the next.
            ShadowToast.reset();
            click(exam, id);
            assertEquals("请先联网后使用！", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("1 / 4 :   8 + 3 = ?", text(exam, R.id.topic));
        // None of the three buttons moved the question or launched a screen.
        assertNull(shadowOf(exam).getNextStartedActivity());

        // The failed rewarded-ad load granted one coin: a wrong answer only toasts, and the next
        // Answer spends the coin without a dialog.
        shadowOf(cm).setActiveNetworkInfo(online);
        click(exam, R.id.rb_b);
        click(exam, R.id.btnCommit);
        assertEquals("错误", ShadowToast.getTextOfLatestToast());
        click(exam, R.id.btnAnswer);
        // No dialog was shown in this test, so null proves Answer skipped it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        next(exam, AnswerVc2.class);
    }

    @Test
    public void questionBankIsCopiedOnceAndAgainForAnOlderVersion() {
        // Any database write first needs the question bank copied into place.
        click(category(0), R.id.btnSc);
        assertTrue(new File(app.getDatabasePath("db0926.db").getPath()).exists());
        // getInt returns the default 1 only when nothing was stored; 3 proves the copy recorded
        // its version.
        assertEquals(3, app.getSharedPreferences("dbVersion", Context.MODE_PRIVATE).getInt("dbVersion", 1));
        open(home(), R.id.imageButtonSc, ExamVc.class);
        // No toast means the bookmark survived reopening: the bank was not copied again.
        assertNull(ShadowToast.getTextOfLatestToast());

        // commit() writes at once, so the next screen reads 2, older than 3, copies the bank
        // again, and the bookmark is lost.
        app.getSharedPreferences("dbVersion", Context.MODE_PRIVATE).edit().putInt("dbVersion", 2).commit();
        open(home(), R.id.imageButtonSc, ExamVc.class);
        assertEquals("没有查询到数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clicksPlayDingAndSwipesPlaySou() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ExamVc2 exam = category(0);
        // Drops the sounds played while the screens were opening, so only the click and swipe
        // count.
        played.clear();
        click(exam, R.id.btnNext);
        assertEquals(asset("ding.m4a"), played.get(played.size() - 1));
        swipe(exam, 200, 0);
        assertEquals(asset("sou.m4a"), played.get(played.size() - 1));

        // Each player, on the home screen and on both question screens, is released after its sound.
        click(open(home(), R.id.imageButtonSj, ExamVc.class), R.id.btnNext);
        // One second outlasts each 100 ms sound, letting completion run before player states are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, players.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    /**
     * Rebuilds the "asset@offset" form the descriptor transform produces; assets in one apk start
     * at different offsets, so equal sources mean the same file.
     */
    private DataSource asset(String name) throws Exception {
        return DataSource.toDataSource("asset@" + app.getAssets().openFd(name).getStartOffset());
    }

    private MainActivity home() {
        // setup() takes the activity through create, start and resume, so its onCreate work, ad
        // loads included, has run.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ExamVc2 category(int position) {
        ExamListVc list = open(home(), R.id.imageButtonLb, ExamListVc.class);
        ListView listView = list.findViewById(R.id.examList);
        // Lays out the rows so performItemClick finds the one at position.
        shadowOf(listView).populateItems();
        shadowOf(listView).performItemClick(position);
        return next(list, ExamVc2.class);
    }

    private static <T extends Activity> T open(Activity from, int button, Class<T> type) {
        click(from, button);
        return next(from, type);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Building from the recorded intent hands its extras to the new activity.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    private static Intent started(Activity from, Class<?> type) {
        // With no recorded launch the intent is null and the test stops on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void click(Activity activity, int id) {
        // performClick runs the view's listener at once, so its effects can be checked straight
        // after.
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger drag of (dx, dy) pixels that no view takes, so the window hands it to the activity. */
    private static void swipe(Activity activity, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Down at (150, 420), a move halfway at 20 ms and up at the full offset at 40 ms; dx 200
        // gives x 150, 250, 350.
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 420, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150 + dx / 2, 420 + dy / 2, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 150 + dx, 420 + dy, 0));
    }
}
