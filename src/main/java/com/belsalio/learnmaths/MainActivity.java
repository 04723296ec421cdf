/*
 * Home screen that shows a native ad in a template view and four image buttons. Each button plays
 * a short sound and starts another screen, telling it what to load through the "extra_data" extra.
 * Two buttons open ExamVc with "RAND" or "SC", one opens ExamListVc with "ONE", and one opens
 * ExamCjActivity with "SC". FLAG_ACTIVITY_SINGLE_TOP reuses the target activity when it is already
 * at the top of the task instead of starting another copy.
 */
package com.belsalio.learnmaths;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {
    private static final String ADMOB_AD_UNIT_ID = "YOUR_NATIVE_AD_UNIT_ID";
    private AdLoader adLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setTheme(R.style.AppTheme);



        // The completion callback is empty, so the native ad request below does not wait for
        // initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdLoader.Builder builder = new AdLoader.Builder(this, ADMOB_AD_UNIT_ID);

        // A loaded native ad fills the template and makes it visible.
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

        // On a failed load the template is hidden but keeps its space in the layout.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                TemplateView template = findViewById(R.id.my_template);

                template.setVisibility((View.INVISIBLE));
            }
        })
                .withNativeAdOptions(adOptions);

        adLoader = builder.build();

        // The only native ad request on this screen; it is not reloaded later.
        adLoader.loadAd(new AdRequest.Builder().build());

        ImageButton btnSj = findViewById(R.id.imageButtonSj);
        btnSj.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {

                        // Plays the sound, then opens the quiz with "RAND" as the list selector.
                        playMp3();
                        Intent intent = new Intent(MainActivity.this,ExamVc.class);
                        intent.putExtra("extra_data","RAND");
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
        );
        ImageButton btnLb = findViewById(R.id.imageButtonLb);
        btnLb.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {

                        playMp3();
                        // Opens the list screen with "ONE" as its extra_data value.
                        Intent intent = new Intent(MainActivity.this,ExamListVc.class);
                        intent.putExtra("extra_data","ONE");
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
        );
        ImageButton btnSc = findViewById(R.id.imageButtonSc);
        btnSc.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {

                        playMp3();
                        // Opens the same quiz screen as the first button, with "SC" as the
                        // selector instead.
                        Intent intent = new Intent(MainActivity.this,ExamVc.class);
                        intent.putExtra("extra_data","SC");
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
        );

        ImageButton btnCj = findViewById(R.id.imageButtonCj);
        btnCj.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        playMp3();
                        // Opens ExamCjActivity, also with "SC" as extra_data.
                        Intent intent = new Intent(MainActivity.this,ExamCjActivity.class);
                        intent.putExtra("extra_data","SC");
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
        );


    }

    /**
     * Plays the fixed asset "ding.m4a" with a fresh MediaPlayer on each click. The player is
     * released when playback completes, or at once when the asset cannot be opened.
     */
    private void playMp3()
    {
        MediaPlayer player = new MediaPlayer();
        AssetManager am = getResources().getAssets();

        try {
            String filepath = "ding.m4a";
            AssetFileDescriptor afd = am.openFd(filepath);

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
