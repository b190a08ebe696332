/*
 * Runs one multiple-choice quiz round. Questions are fetched by a Volley POST and shown one at a
 * time in random order, each with its own countdown. The round ends on the first wrong answer, a
 * timeout, or when every question has been used, and then hands the result to StopQuizActivity,
 * sometimes after an interstitial ad. When the "type" extra is "-1", the round also steps a
 * ten-slot progress bar, and the tenth right answer opens LevelUpActivity instead. Three jokers,
 * at most one per question, are counted down on AppUtils.user and reported to the server. Control
 * moves through shared fields: getQuiz picks an unused index, setQuiz shows that question and
 * starts ct, and the answer listeners call colarable, which either loads the next question or
 * calls stopQuiz.
 */
package com.belnetra.lgsbilgi.UI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belnetra.lgsbilgi.AppController;
import com.belnetra.lgsbilgi.AppUtils;
import com.belnetra.lgsbilgi.Database;
import com.belnetra.lgsbilgi.Models.JokerAnswerMatches;
import com.belnetra.lgsbilgi.Models.Quiz;
import com.belnetra.lgsbilgi.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends AppCompatActivity {

    /**
     * Ten progress indicators in question order (que1 first); they are used only when type is
     * "-1", where correctSound paints them by index query.
     */
    ImageView[] imageViews;
    TextView[] textViews;
    TextView tQue1, tQue2, tQue3, tQue4, tQue5, tQue6, tQue7, tQue8, tQue9, tQue10, tTime;
    ImageView que1, que2, que3, que4, que5, que6, que7, que8, que9, que10;
    Random random = new Random();
    /**
     * Gate that lets each question take exactly one answer. An answer listener clears it before
     * scoring, and only the 1.5 s delay after a right answer sets it back to true; after a wrong
     * answer it stays false until the screen ends.
     */
    boolean isClicklable = true;
    ImageView backgroundImage;
    /**
     * systemAnswer is the right letter taken from the question's "Result" field and compared
     * ignoring case. type is the launching intent's "type" extra and must be present, since
     * type.equals is called on it directly. userAnswer is the letter of the last tapped option.
     */
    String systemAnswer = "", type, userAnswer;
    TextView tQuestionRank;
    /**
     * Maps the upper-case letters "A" to "D" to their option layouts, so a letter from the server
     * or the user can be recoloured or disabled by lookup.
     */
    HashMap<String, LinearLayout> answerMatches;
    /**
     * Rebuilt for every question in setQuiz. For each possible right letter, it holds the other
     * three letters in shuffled order, which is what the fifty-fifty joker reads.
     */
    HashMap<String, JokerAnswerMatches> JAMHashMap;
    TextView selectA, selectB, selectC, selectD;
    TextView tQuestion, tWatcherJoker, tFiftyJoker, tChangeJoker;
    LinearLayout watcherJoker, fiftyJokerButton, changeJoker;
    LinearLayout fSelectA, fSelectB, fSelectC, fSelectD;
    LinearLayout fieldQuery, fieldJokerList;
    /**
     * Filled only when type is "-1", from the intent extras, and passed on unchanged to
     * LevelUpActivity; levelRank is also the Id posted when fetching questions.
     */
    String levelImage = "",
            levelName = "",
            levelRank = "",
            levelPoint = "";
    /**
     * countTimer is the number of seconds still to show for the current question. The three counts
     * are local int copies of joker counts that AppUtils.user keeps as strings; each joker handler
     * re-parses its count before use.
     */
    int countTimer, changeCount, staticCount, fiftyCount;
    /**
     * Filled by getData.parser from the server response and never cleared, so an index into it
     * stays valid for the whole round.
     */
    ArrayList<Quiz> quizzes = new ArrayList<>();
    /**
     * Indices of quizzes already shown, added by setQuiz; getQuiz compares its size with
     * quizzes.size() to detect that the pool is used up.
     */
    ArrayList<Integer> randomList = new ArrayList<>();
    InterstitialAd mInterstitialAd;
    /**
     * Countdown of the question on screen; setQuiz replaces it for each question, and it is
     * cancelled before every move to a new question or to the end screen.
     */
    CountDownTimer ct;
    // Each sound's player is released once it has played.
    MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };
    /**
     * totalPoint counts right answers. query is the progress position used when type is "-1". rand
     * is the index of the question on screen. localRand is the index of the last question a joker
     * was used on, and it starts at -1 so the first question is free.
     */
    int totalPoint = 0, query = 0, rand, localRand = -1;

    /**
     * Stops the question countdown so its onFinish, which would call stopQuiz and start another
     * activity, cannot fire after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ct != null) {
            ct.cancel();
        }
    }

    /**
     * Cancelling on pause keeps a timeout from ending the round while the screen is not visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (ct != null) {
            ct.cancel();
        }
    }

    /**
     * Sets up the whole round in order. It reads the joker counts first, because init writes them
     * into the labels. It then loads the ad, reads the mode, starts the question download and
     * attaches all listeners. This needs AppUtils.user to be set, with numeric joker strings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        // google analytics
        Tracker t = ((AppController) this.getApplication()).getTracker(
                AppController.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.app_name));
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Without a connection, nothing below runs: no question is loaded, no listener is
        // attached, and only the dialog in the else branch is shown.
        if (AppUtils.ethernetConnection(this)) {

            changeCount = Integer.parseInt(AppUtils.user.getChangeJoker());
            fiftyCount = Integer.parseInt(AppUtils.user.getFiftyJoker());
            staticCount = Integer.parseInt(AppUtils.user.getWatcherJoker());

            init();

            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            // The interstitial starts loading now, so that by the time stopQuiz runs it may
            // already report isLoaded and be shown.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.gecis_id));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            type = getIntent().getStringExtra("type");

            // Mode "-1" shows the progress row and the question counter, which init hid, and greys
            // the change joker, which its listener also refuses in this mode.
            if (type.equals("-1")) {

                levelRank = getIntent().getStringExtra("levelRank");
                levelImage = getIntent().getStringExtra("levelImage");
                levelName = getIntent().getStringExtra("levelName");
                levelPoint = getIntent().getStringExtra("levelPoint");

                fieldQuery.setVisibility(View.VISIBLE);
                changeJoker.setBackgroundColor(Color.parseColor("#6D5E5E5E"));
                fieldJokerList.setBackgroundColor(Color.parseColor("#9AFFFFFF"));
                tQuestionRank.setVisibility(View.VISIBLE);

            }

            // Runs asynchronously; until its response calls getQuiz, systemAnswer is still "", so
            // a tap on an option before then scores as wrong.
            new getData().execute();

            // The four option listeners differ only in the letter they record. A match adds a
            // point and waits 1.5 s for the next question; a mismatch shows both answers and ends
            // the round after 2.5 s.
            fSelectA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isClicklable) {
                        userAnswer = "A";

                        isClicklable = false;

                        // colarable runs before correctSound. On the tenth right answer when type
                        // is "-1", correctSound finishes the screen, and colarable's delayed
                        // onFinish relies on isFinishing to skip loading another question.
                        if (systemAnswer.equalsIgnoreCase(userAnswer)) {
                            totalPoint++;
                            colarable(true);
                            correctSound();

                        } else {
                            colarable(false);
                            falseSound();
                        }

                    }

                }
            });

            // Same flow as option A, recording "B".
            fSelectB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isClicklable) {

                        userAnswer = "B";
                        isClicklable = false;

                        if (systemAnswer.equalsIgnoreCase(userAnswer)) {
                            totalPoint++;
                            colarable(true);
                            correctSound();
                        } else {
                            colarable(false);
                            falseSound();
                        }

                    }

                }
            });

            // Same flow as option A, recording "C".
            fSelectC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isClicklable) {

                        userAnswer = "C";

                        isClicklable = false;

                        if (systemAnswer.equalsIgnoreCase(userAnswer)) {
                            totalPoint++;
                            colarable(true);
                            correctSound();
                        } else {
                            colarable(false);
                            falseSound();
                        }

                    }

                }
            });

            // Same flow as option A, recording "D".
            fSelectD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isClicklable) {

                        isClicklable = false;
                        userAnswer = "D";
                        if (systemAnswer.equalsIgnoreCase(userAnswer)) {
                            totalPoint++;
                            colarable(true);
                            correctSound();
                        } else {
                            colarable(false);
                            falseSound();
                        }

                    }

                }
            });

            // Audience joker: spends one use and shows a pie chart in which the right option
            // always gets 100 and each other option a random 0 to 49.
            watcherJoker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The count is re-read from AppUtils.user on every tap, so the latest stored
                    // value decides whether a use is left.
                    staticCount = Integer.parseInt(AppUtils.user.getWatcherJoker());

                    if (staticCount > 0) {

                        // localRand equals rand only if a joker was already spent on the question
                        // now on screen; this enforces the one-joker-per-question rule shared by
                        // all three jokers.
                        if (localRand == rand) {

                            Toasty.error(getApplicationContext(), "Bir soruda bir joker kullanabilirsiniz", Toast.LENGTH_SHORT).show();

                        } else {

                            // Reports the use to the server with joker code "1". The local count
                            // is lowered at once, whether or not that request succeeds.
                            new setData().execute(new String[]{"1"});

                            localRand = rand;
                            staticCount = staticCount - 1;
                            tWatcherJoker.setText(String.valueOf(staticCount));
                            AppUtils.user.setWatcherJoker(String.valueOf(staticCount));

                            // Screen size in pixels, used below to make the dialog 80% of the
                            // width and 45% of the height.
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            int width = displayMetrics.widthPixels;
                            int height = displayMetrics.heightPixels;


                            final Dialog dialog = new Dialog(QuizActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.activity_watcher_joker);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            PieChartView pieChartView = dialog.findViewById(R.id.chart);
                            ImageView closeDialog = dialog.findViewById(R.id.closeDialog);
                            TextView title = dialog.findViewById(R.id.title17);
                            title.setTypeface(AppUtils.getBalooBhai(getApplicationContext()));
                            closeDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                            List<SliceValue> pieData = new ArrayList<SliceValue>();
                            Random random = new Random();

                            // Worked example: if the right answer is "B", b = 100 and a, c, d each
                            // fall in 0..49. So B's slice is at least 100/(100+49*3), about 40% of
                            // the pie, and is always the largest.
                            int ayirt = 100,
                                    a = 0,
                                    b = 0,
                                    c = 0,
                                    d = 0;

                            if (systemAnswer.equalsIgnoreCase("A")) {
                                a = ayirt;

                                b = random.nextInt(50);
                                c = random.nextInt(50);
                                d = random.nextInt(50);

                            } else if (systemAnswer.equalsIgnoreCase("B")) {
                                b = ayirt;

                                a = random.nextInt(50);
                                c = random.nextInt(50);
                                d = random.nextInt(50);

                            } else if (systemAnswer.equalsIgnoreCase("C")) {
                                c = ayirt;

                                a = random.nextInt(50);
                                b = random.nextInt(50);
                                d = random.nextInt(50);

                            } else {
                                // Any systemAnswer that is not A, B or C, ignoring case, makes D
                                // the 100 slice.
                                d = ayirt;


                                a = random.nextInt(50);
                                b = random.nextInt(50);
                                c = random.nextInt(50);

                            }

                            // Slice order and labels are fixed A to D, whichever option is right.
                            pieData.add(new SliceValue(a, Color.rgb(201, 97, 238)).setLabel("A Şıkkı"));
                            pieData.add(new SliceValue(b, Color.rgb(255, 101, 101)).setLabel("B Şıkkı"));
                            pieData.add(new SliceValue(c, Color.rgb(255, 188, 101)).setLabel("C Şıkkı"));
                            pieData.add(new SliceValue(d, Color.rgb(68, 106, 255)).setLabel("D Şıkkı"));

                            PieChartData pieChartData = new PieChartData(pieData);
                            pieChartData.setHasLabels(true);
                            pieChartView.setPieChartData(pieChartData);

                            dialog.getWindow().setLayout((int) (width * 0.80), (int) (height * 0.45));
                            dialog.show();

                        }

                    } else {
                        Toasty.error(getApplicationContext(), "Seyirciye sor jokeriniz bulunmamaktadır", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // Fifty-fifty joker: greys out two of the three wrong options and makes them
            // unclickable, leaving the right one and one wrong one.
            fiftyJokerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fiftyCount = Integer.parseInt(AppUtils.user.getFiftyJoker());

                    if (fiftyCount > 0) {

                        if (localRand == rand) {
                            Toasty.error(getApplicationContext(), "Bir soruda bir joker kullanabilirsiniz", Toast.LENGTH_SHORT).show();
                        } else {
                            // Joker code "3" is sent to the server.
                            new setData().execute(new String[]{"3"});
                            localRand = rand;
                            fiftyCount = fiftyCount - 1;
                            tFiftyJoker.setText(String.valueOf(fiftyCount));
                            AppUtils.user.setFiftyJoker(String.valueOf(fiftyCount));

                            // The first two letters of the shuffled wrong-answer list for the
                            // right letter are removed, so which wrong option survives is random.
                            // For example, if the answer is "C" and the list shuffled to D, B, A,
                            // then D and B are disabled and A stays. This throws if systemAnswer
                            // is not one of A to D.
                            answerMatches.get(JAMHashMap.get(systemAnswer.toUpperCase()).getFalseSelect1()).setBackgroundResource(R.drawable.button_unsellect);
                            answerMatches.get(JAMHashMap.get(systemAnswer.toUpperCase()).getFalseSelect1()).setClickable(false);
                            answerMatches.get(JAMHashMap.get(systemAnswer.toUpperCase()).getFalseSelect2()).setBackgroundResource(R.drawable.button_unsellect);
                            answerMatches.get(JAMHashMap.get(systemAnswer.toUpperCase()).getFalseSelect2()).setClickable(false);
                        }


                    } else {
                        Toasty.error(getApplicationContext(), "Yarı yarıya jokeriniz bulunmamaktadır", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // Change joker: replaces the question on screen with another unused one. It is refused
            // when type is "-1".
            changeJoker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!type.equals("-1")) {

                        changeCount = Integer.parseInt(AppUtils.user.getChangeJoker());

                        if (changeCount > 0) {

                            if (localRand == rand) {

                                Toasty.error(getApplicationContext(), "Bir soruda bir joker kullanabilirsiniz", Toast.LENGTH_SHORT).show();

                            } else {

                                // Joker code "2" is sent to the server.
                                new setData().execute(new String[]{"2"});

                                // localRand is set before getQuiz picks a new rand, so the
                                // replacement question no longer matches localRand. The replaced
                                // question stays in randomList and cannot come back.
                                localRand = rand;
                                changeCount = changeCount - 1;
                                tChangeJoker.setText(String.valueOf(changeCount));
                                AppUtils.user.setChangeJoker(String.valueOf(changeCount));
                                getQuiz();

                            }

                        } else {
                            Toasty.error(getApplicationContext(), "Soruyu değiş jokeriniz bulunmamaktadır", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toasty.error(getApplicationContext(), "Dereceli modda soruyu değiş jokerini kullanamazsın", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } else {

            // Offline path. The dialog's only button opens MainActivity; this screen itself shows
            // no quiz.
            AlertDialog.Builder alertDiaologBuilder = new AlertDialog.Builder(this);
            alertDiaologBuilder
                    .setTitle("Internet Erişimi")
                    .setMessage("İnternet erişiminde bir problem olabilir...");
            alertDiaologBuilder.setNegativeButton("Tamam !",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            Intent home = new Intent(QuizActivity.this, MainActivity.class);
                            startActivity(home);
                        }
                    });
            AlertDialog alertDialog = alertDiaologBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Binds every view, writes the joker counts already parsed in onCreate into their labels, and
     * builds answerMatches. It must run before any listener is attached, because those listeners
     * use the fields set here.
     */
    private void init() {

        tQuestionRank = findViewById(R.id.tQuestionRank);
        tTime = findViewById(R.id.tTime);
        fiftyJokerButton = findViewById(R.id.fiftyJokerButton);
        watcherJoker = findViewById(R.id.watcherJoker);
        changeJoker = findViewById(R.id.changeJoker);
        backgroundImage = findViewById(R.id.backgroundImage);
        fieldQuery = findViewById(R.id.fieldQuery);
        selectA = findViewById(R.id.selectA);
        tQuestion = findViewById(R.id.tQuestion);
        fieldJokerList = findViewById(R.id.fieldJokerList);
        selectB = findViewById(R.id.selectB);
        selectC = findViewById(R.id.selectC);
        selectD = findViewById(R.id.selectD);
        tWatcherJoker = findViewById(R.id.tWatcherJoker);
        tFiftyJoker = findViewById(R.id.tFiftyJoker);
        fSelectA = findViewById(R.id.fSelectA);
        fSelectB = findViewById(R.id.fSelectB);
        fSelectC = findViewById(R.id.fSelectC);
        fSelectD = findViewById(R.id.fSelectD);
        tChangeJoker = findViewById(R.id.tChangeJoker);

        tFiftyJoker.setText(String.valueOf(fiftyCount));
        tChangeJoker.setText(String.valueOf(changeCount));
        tWatcherJoker.setText(String.valueOf(staticCount));

        answerMatches = new HashMap<>();

        // Hidden by default; onCreate makes these visible again only when type is "-1".
        fieldQuery.setVisibility(View.INVISIBLE);
        tQuestionRank.setVisibility(View.INVISIBLE);

        que10 = findViewById(R.id.que10);
        que9 = findViewById(R.id.que9);
        que8 = findViewById(R.id.que8);
        que7 = findViewById(R.id.que7);
        que6 = findViewById(R.id.que6);
        que5 = findViewById(R.id.que5);
        que4 = findViewById(R.id.que4);
        que3 = findViewById(R.id.que3);
        que2 = findViewById(R.id.que2);
        que1 = findViewById(R.id.que1);

        tQue10 = findViewById(R.id.tQue10);
        tQue9 = findViewById(R.id.tQue9);
        tQue8 = findViewById(R.id.tQue8);
        tQue7 = findViewById(R.id.tQue7);
        tQue6 = findViewById(R.id.tQue6);
        tQue5 = findViewById(R.id.tQue5);
        tQue4 = findViewById(R.id.tQue4);
        tQue3 = findViewById(R.id.tQue3);
        tQue2 = findViewById(R.id.tQue2);
        tQue1 = findViewById(R.id.tQue1);


        // Array order is question order, so imageViews[query] is the slot for the question about
        // to be shown.
        imageViews = new ImageView[]{que1, que2, que3, que4, que5, que6, que7, que8, que9, que10};
        textViews = new TextView[]{tQue1, tQue2, tQue3, tQue4, tQue5, tQue6, tQue7, tQue8, tQue9, tQue10};

        for (TextView a : textViews) {
            a.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
        }

        for (ImageView a : imageViews) {
            a.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.button_gray));
        }


        tQuestionRank.setTypeface(AppUtils.getBalooBhai(getApplicationContext()));
        tTime.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
        selectA.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
        selectB.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
        selectC.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
        selectD.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
        tWatcherJoker.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
        tFiftyJoker.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
        tQuestion.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
        tChangeJoker.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));


        // Upper-case keys only; every caller upper-cases the letter before looking it up.
        answerMatches.put("A", fSelectA);
        answerMatches.put("B", fSelectB);
        answerMatches.put("C", fSelectC);
        answerMatches.put("D", fSelectD);

    }

    /**
     * Plays the right-answer sound and, when type is "-1", moves the progress bar. getData.parser
     * has already set slot 0 and query to 1. After the k-th right answer, slot k becomes current,
     * slot k-1 is ticked, and query becomes k+1, until query reaches 10.
     */
    public void correctSound() {

        MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.correct);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(releasePlayer);

        if (type.equals("-1")) {

            // Reached only if a right answer came before parser advanced query, since parser sets
            // query to 1 right after the first question is shown.
            if (query == 0) {

                imageViews[query].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.button_current));
                query++;

            } else if (query == 10) {

                // The tenth right answer (query is 10 after nine advances) stops the countdown and
                // replaces this screen with LevelUpActivity. The level extras are passed through
                // and the task is cleared above it.
                ct.cancel();
                Intent i = new Intent(getApplicationContext(), LevelUpActivity.class);
                i.putExtra("levelName", levelName);
                i.putExtra("levelPoint", levelPoint);
                i.putExtra("levelRank", levelRank);
                i.putExtra("levelImage", levelImage);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();

            } else {

                imageViews[query].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.button_current));
                imageViews[query - 1].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.circle_true));
                query++;
            }

            // Shows the position as a number followed by ". Soru"; for example, after the first
            // right answer it reads 2.
            tQuestionRank.setText(String.valueOf(query) + ". Soru");
        }

    }

    /**
     * Each call creates a fresh player, which the shared releasePlayer listener frees when
     * playback ends.
     */
    public void falseSound() {

        MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.false_sound);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(releasePlayer);
    }

    /**
     * Picks a random index and shows it if unused. Otherwise it retries by calling itself, or ends
     * the round once every question has been shown. With 20 questions and 19 used, each try hits
     * the free one with chance 1/20, so it takes about 20 calls on average. It needs quizzes to be
     * non-empty, because nextInt(0) throws.
     */
    public void getQuiz() {

        // Cancelling first keeps the previous question's countdown from timing out over the new
        // one.
        if (ct != null) {
            ct.cancel();
        }

        rand = random.nextInt(quizzes.size());

        if (!randomList.contains(rand)) {
            setQuiz(rand);
        } else {

            // Every question has been asked. This ends the quiz as finished, and outside type "-1"
            // a toast says so.
            if (randomList.size() == quizzes.size()) {

                stopQuiz(true);
                if (!type.equals("-1")) {
                    Toasty.success(this, "Tüm soruları çözdün...", Toast.LENGTH_SHORT).show();
                }

            } else {
                // When not all questions are used, an unused index exists, so retrying with a new
                // random index eventually finds one.
                getQuiz();
            }
        }


    }

    /**
     * Shows the result of an answer and schedules what comes next. A right answer turns green and,
     * after 1.5 s, resets that option and loads the next question. A wrong answer shows the right
     * one green and the chosen one red, then ends the round after 2.5 s.
     */
    public void colarable(boolean isTrue) {

        if (isTrue) {

            answerMatches.get(systemAnswer.toUpperCase()).setBackgroundResource(R.drawable.button_true);
            // The question countdown is stopped at once, so a timeout cannot also fire during the
            // 1.5 s pause.
            ct.cancel();


            // 1500 ms total with a 1000 ms interval; only onFinish does any work.
            new CountDownTimer(1500, 1000) {

                @Override
                public void onTick(long l) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });


                }

                @Override
                public void onFinish() {

                    // The tenth right answer of a ranked round has opened LevelUpActivity and
                    // finished this screen, so no next question and timer may start.
                    if (isFinishing()) {
                        return;
                    }
                    isClicklable = true;
                    answerMatches.get(systemAnswer.toUpperCase()).setBackgroundResource(R.drawable.button_select);
                    getQuiz();
                }

            }.start();

        } else {

            // The countdown must stop here, or its own onFinish could call stopQuiz a second time
            // during the 2.5 s pause.
            ct.cancel();
            answerMatches.get(systemAnswer.toUpperCase()).setBackgroundResource(R.drawable.button_true);
            // userAnswer is only set by the option listeners, so this branch expects to be reached
            // from one of them.
            answerMatches.get(userAnswer.toUpperCase()).setBackgroundResource(R.drawable.button_false);

            new CountDownTimer(2500, 1000) {
                @Override
                public void onTick(long l) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });


                }

                @Override
                public void onFinish() {
                    // isClicklable stays false, so no further answer is taken before the round
                    // ends.
                    stopQuiz(false);
                }

            }.start();

        }

    }

    /**
     * Shows question quizNum and starts its countdown. It also rebuilds the fifty-fifty table,
     * re-enables and resets all four options (undoing a previous fifty-fifty), and marks the index
     * as used.
     */
    public void setQuiz(final int quizNum) {

        JAMHashMap = new HashMap<>();

        ArrayList<String> A = new ArrayList<>();
        ArrayList<String> B = new ArrayList<>();
        ArrayList<String> C = new ArrayList<>();
        ArrayList<String> D = new ArrayList<>();

        // The three statements per letter add, for each right answer, the other three letters: A
        // gets C, D, B; B gets C, A, D; C gets A, D, B; D gets B, A, C.
        A.add("C");
        B.add("C");
        C.add("A");
        D.add("B");


        A.add("D");
        B.add("A");
        C.add("D");
        D.add("A");


        A.add("B");
        B.add("D");
        C.add("B");
        D.add("C");

        // Shuffling gives each question a fresh random pair for the fifty-fifty joker to remove.
        Collections.shuffle(A);
        Collections.shuffle(B);
        Collections.shuffle(C);
        Collections.shuffle(D);

        JAMHashMap.put("A", new JokerAnswerMatches(A.get(0), A.get(1), A.get(2)));
        JAMHashMap.put("B", new JokerAnswerMatches(B.get(0), B.get(1), B.get(2)));
        JAMHashMap.put("C", new JokerAnswerMatches(C.get(0), C.get(1), C.get(2)));
        JAMHashMap.put("D", new JokerAnswerMatches(D.get(0), D.get(1), D.get(2)));

        fSelectA.setClickable(true);
        fSelectB.setClickable(true);
        fSelectC.setClickable(true);
        fSelectD.setClickable(true);

        fSelectA.setBackgroundResource(R.drawable.button_select);
        fSelectB.setBackgroundResource(R.drawable.button_select);
        fSelectC.setBackgroundResource(R.drawable.button_select);
        fSelectD.setBackgroundResource(R.drawable.button_select);

        // Recording the index here is what getQuiz's contains check and size comparison rely on.
        randomList.add(quizNum);

        // Question and option texts are rendered as HTML, so markup from the server shows as
        // formatting.
        tQuestion.setText(Html.fromHtml(quizzes.get(quizNum).getQuiz()));
        selectA.setText(Html.fromHtml(quizzes.get(quizNum).getAnswerA()));
        selectB.setText(Html.fromHtml(quizzes.get(quizNum).getAnswerB()));
        selectC.setText(Html.fromHtml(quizzes.get(quizNum).getAnswerC()));
        selectD.setText(Html.fromHtml(quizzes.get(quizNum).getAnswerD()));

        systemAnswer = quizzes.get(quizNum).getRightAnswer();
        // The "Time" field is a number of seconds; a non-numeric value makes parseInt throw.
        countTimer = Integer.parseInt(quizzes.get(quizNum).getTime());

        // Worked example: Time "30" gives a 30000 ms countdown. Each tick shows countTimer and
        // then lowers it, so the label reads 30, 29 and so on, and onFinish ends the round as a
        // wrong answer.
        ct = new CountDownTimer(countTimer * 1000, 1000) {

            @Override
            public void onTick(long l) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tTime.setText(String.valueOf(countTimer));
                        countTimer -= 1;
                    }
                });


            }

            @Override
            public void onFinish() {
                stopQuiz(false);
                falseSound();
                Toasty.error(getApplicationContext(), "Süreniz bitti", Toast.LENGTH_SHORT).show();
            }

        }.start();


    }

    /**
     * Ends the round and opens StopQuizActivity. The "id" extra is "1" when every question was
     * used and "0" otherwise. "totalPoint" is the score, or "-1" when type is "-1". When
     * AppUtils.user's remove-ads flag is "0" and an ad is ready, the ad is shown first and
     * navigation waits for it to close. It expects ct to be set, which the first setQuiz ensures.
     */
    public void stopQuiz(final boolean isFinished) {

        ct.cancel();

        try {

            // If anything in this check throws, for example because the flag is null, the catch
            // block below takes the ad path without checking the flag.
            if (AppUtils.user.getIsRemoveAds().equals("0")) {

                if (mInterstitialAd.isLoaded()) {

                    mInterstitialAd.show();
                    // The listener is attached after show(); navigation happens only in
                    // onAdClosed, so while the ad is up the quiz screen stays open.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // A new ad is requested before leaving, so the shared InterstitialAd
                            // object has content loaded for a later round.
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());

                            if (!type.equals("-1")) {
                                Intent i = new Intent(getApplicationContext(), StopQuizActivity.class);
                                i.putExtra("totalPoint", String.valueOf(totalPoint));
                                if (isFinished) {
                                    i.putExtra("id", "1");
                                } else {
                                    i.putExtra("id", "0");
                                }
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            } else {
                                Intent i = new Intent(getApplicationContext(), StopQuizActivity.class);
                                i.putExtra("totalPoint", "-1");
                                if (isFinished) {
                                    i.putExtra("id", "1");
                                } else {
                                    i.putExtra("id", "0");
                                }
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }


                        }
                    });

                } else {

                    // No ad is ready, so the result screen opens at once with the same extras as
                    // in the ad path.
                    if (!type.equals("-1")) {
                        Intent i = new Intent(getApplicationContext(), StopQuizActivity.class);
                        i.putExtra("totalPoint", String.valueOf(totalPoint));
                        if (isFinished) {
                            i.putExtra("id", "1");
                        } else {
                            i.putExtra("id", "0");
                        }
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    } else {
                        Intent i = new Intent(getApplicationContext(), StopQuizActivity.class);
                        i.putExtra("totalPoint", "-1");
                        if (isFinished) {
                            i.putExtra("id", "1");
                        } else {
                            i.putExtra("id", "0");
                        }
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }

                }

            } else {
                // Remove-ads flag is set: the result screen opens directly.
                if (!type.equals("-1")) {
                    Intent i = new Intent(getApplicationContext(), StopQuizActivity.class);
                    i.putExtra("totalPoint", String.valueOf(totalPoint));
                    if (isFinished) {
                        i.putExtra("id", "1");
                    } else {
                        i.putExtra("id", "0");
                    }
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(getApplicationContext(), StopQuizActivity.class);
                    i.putExtra("totalPoint", "-1");
                    if (isFinished) {
                        i.putExtra("id", "1");
                    } else {
                        i.putExtra("id", "0");
                    }
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }

            }

        } catch (Exception e) {


            // Same flow as the ad branch above, reached whenever the try block threw.
            if (mInterstitialAd.isLoaded()) {

                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());

                        if (!type.equals("-1")) {
                            Intent i = new Intent(getApplicationContext(), StopQuizActivity.class);
                            i.putExtra("totalPoint", String.valueOf(totalPoint));
                            if (isFinished) {
                                i.putExtra("id", "1");
                            } else {
                                i.putExtra("id", "0");
                            }
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        } else {
                            Intent i = new Intent(getApplicationContext(), StopQuizActivity.class);
                            i.putExtra("totalPoint", "-1");
                            if (isFinished) {
                                i.putExtra("id", "1");
                            } else {
                                i.putExtra("id", "0");
                            }
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }


                    }
                });

            } else {

                if (!type.equals("-1")) {
                    Intent i = new Intent(getApplicationContext(), StopQuizActivity.class);
                    i.putExtra("totalPoint", String.valueOf(totalPoint));
                    if (isFinished) {
                        i.putExtra("id", "1");
                    } else {
                        i.putExtra("id", "0");
                    }
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(getApplicationContext(), StopQuizActivity.class);
                    i.putExtra("totalPoint", "-1");
                    if (isFinished) {
                        i.putExtra("id", "1");
                    } else {
                        i.putExtra("id", "0");
                    }
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }

            }


        }
    }

    /**
     * Inflates the shared menu resource whose items are handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_banner, menu);
        return true;
    }

    /**
     * Each item opens another screen or an external view, share or rate intent. This quiz screen
     * is not finished, so the running countdown is left to onPause to cancel.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        if (id == R.id.action_home) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            return true;
        }


        // This branch and the "action_more" branch do not return, so after starting their intent,
        // control falls through the remaining id checks to the super call.
        if (id == R.id.action_youtube) {
            String url = getString(R.string.youtube);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

        }

        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = getString(R.string.market2);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Uygulamayı Paylaş"));
            return true;
        }

        if (id == R.id.action_more) {
            String url = getString(R.string.developer);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }

        if (id == R.id.action_rate) {
            String url = getString(R.string.market);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }


        if (id == R.id.profil) {
            Intent i = new Intent(this, ProfileActivity.class);
            startActivity(i);
            return true;
        }


        if (id == R.id.siralama) {
            Intent i = new Intent(this, LeaderActivityhafta.class);
            startActivity(i);
            return true;
        }


        if (id == R.id.market) {

            Intent i = new Intent(this, ShopActivity.class);
            startActivity(i);
            return true;
        }

        if (id == R.id.duyuru) {

            Intent i = new Intent(this, NewsActivity.class);
            startActivity(i);
            return true;
        }


        // Unmatched items go to the default AppCompatActivity handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty body turns off the back button, so the round can only be left through the menu, the
     * end screens or the error and empty-pool paths that call finish.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Downloads the question list. The progress dialog opens in onPreExecute, and the Volley
     * listeners close it and hand the response to parser.
     */
    class getData extends AsyncTask<Void, Void, Void> {

        Dialog progressDialog;

        /**
         * onPreExecute runs on the main thread, so building and showing the dialog here is
         * allowed.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            progressDialog = AppUtils.dialog(QuizActivity.this, displayMetrics);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            String url;

            // Mode "-1" uses a different endpoint, and getParams sends levelRank as "Id" instead
            // of the type value.
            if (type.equals("-1")) {
                url = AppUtils.BaseUrl + "degreeQuiz.php";
            } else {
                url = AppUtils.BaseUrl + "quizlist.php";
            }

            // doInBackground only adds the request to the Volley queue. The response is handled
            // later on the main thread, which is why parser can touch views and the listeners
            // close the progress dialog.
            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            parser(response);
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toasty.error(QuizActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    // No question can be shown and back is turned off, so the quiz is left.
                    finish();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    if (type.equals("-1")) {
                        params.put("Id", levelRank);
                    } else {
                        params.put("Id", type);
                    }

                    return params;
                }

            };

            // 40-second timeout and zero retries, so one slow or failed request goes straight to
            // the error listener; caching is off, so each round fetches afresh.
            strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            strReq.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(strReq);

            return null;
        }

        /**
         * Expects an object whose "data" array holds items with QuizText, OptionA to OptionD,
         * Result and Time. Items are appended in order. A JSONException stops the loop but keeps
         * the items already added.
         */
        private void parser(String data) {

            JSONObject _data;
            try {
                _data = new JSONObject(data);

                JSONArray jArray = _data.getJSONArray("data");
                for (int i = 0; i < jArray.length(); ++i) {

                    JSONObject jObject = jArray.getJSONObject(i);

                    quizzes.add(new Quiz(
                            jObject.getString("QuizText"),
                            jObject.getString("OptionA"),
                            jObject.getString("OptionB"),
                            jObject.getString("OptionC"),
                            jObject.getString("OptionD"),
                            jObject.getString("Result"),
                            jObject.getString("Time")
                    ));

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


            // At least one question starts the round. An empty pool, including a response that
            // failed to parse at its first item, shows a warning and leaves the screen.
            if (quizzes.size() > 0) {
                getQuiz();
            } else {
                // onBackPressed is overridden below with an empty body, so the screen is finished
                // to leave it.
                Toasty.warning(getApplicationContext(), "Şuan bu kategoride soru bulunmamaktadır", Toast.LENGTH_SHORT).show();
                finish();
            }


            // In mode "-1" the first slot is marked current and query becomes 1, so correctSound's
            // first right answer moves the bar to slot 2.
            if (type.equals("-1")) {
                imageViews[0].setImageDrawable(ContextCompat.getDrawable(QuizActivity.this, R.drawable.button_current));
                query += 1;
            }

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs right after the request is queued, not when the data arrives, so the
            // progress dialog is closed by the request's listeners.
        }
    }

    /**
     * Reports one joker use to the server, with the joker code passed as the first argument: "1"
     * audience, "2" change, "3" fifty-fifty. Nothing waits on the result; a network error only
     * shows a toast.
     */
    class setData extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final String... strings) {

            // Same request setup as getData: POST, 40-second timeout, no retry, no cache.
            String url = AppUtils.BaseUrl + "jokerBreak.php";

            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parser(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toasty.error(QuizActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {

                    Database db = new Database(getApplicationContext());

                    Map<String, String> params = new HashMap<String, String>();
                    // The user id comes from the local Database when Volley builds the request
                    // body, not when the joker is tapped.
                    params.put("UserId", db.getUserId());
                    params.put("Joker", strings[0]);
                    return params;
                }

            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            strReq.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(strReq);

            return null;
        }

        /**
         * Reads the response's "data" string. A malformed response only prints a stack trace, so
         * joker counts already lowered locally are not rolled back.
         */
        private void parser(String data) {

            JSONObject _data;

            try {

                _data = new JSONObject(data);
                String jArray = _data.getString("data");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

}
