/*
 * Runs one mission as a screen of questions fetched from a server, and sends the answers back.
 * onResume starts LoadQuestionsTask while questions is empty. Its onPostExecute replaces questions
 * and then either opens a video dialog or shows the list through MissionQuestionAdapter. The
 * answer of each MissionEntry starts as "0", which the finish check reads as unanswered. The
 * finish button joins all answers into answersPayload and starts SendAnswersTask, which shows a
 * gift dialog on "OK". Both tasks write activity fields (videoHtml, resultStatus, resultMessage,
 * giftImageUrl) in doInBackground and read them in onPostExecute.
 */
package tr.brirovex.huqqamanagement.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import java.util.ArrayList;
import java.util.List;

import app.listeners.EvaluationOpenRunnable;
import app.listeners.MissionCompleteListener;
import app.listeners.MissionDialogCloseListener;
import app.listeners.MissionDialogDismissListener;
import app.listeners.MissionStepClickListener;
import app.listeners.RatingChangeListener2;
import app.listeners.RatingTextWatcher;
import app.listeners.TabFiveClickListener;
import app.listeners.TabFourClickListener;
import app.listeners.TabOneClickListener;
import app.listeners.TabThreeClickListener;
import app.listeners.TabTwoClickListener;
import app.dialogs.LoadingDialog;
import app.model.EvaluationAnswer;
import app.model.MissionEntry;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.util.ViewUtils;
import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

/**
 * Extends YouTubeBaseActivity and is its own player initialization listener, so the two callbacks
 * below handle player setup.
 */
@SuppressLint({"NonConstantResourceId", "SetTextI18n"})
public class StartMissionText2 extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    // Shown before each task starts and dismissed first thing in that task's onPostExecute, so it
    // covers the whole request.
    public LoadingDialog loadingDialog;

    public Activity activity;
    public LinearLayout backLayout,videoLayout,finishLayout,questionLayout;

    public MyTextView titleText;

    public RecyclerView questionRecycler;

    public MissionQuestionAdapter questionAdapter;

    public String missionId,missionName,missionType,message;

    public String videoHtml,resultStatus,resultMessage,giftImageUrl;

    // Static, so its value outlives this activity instance. LoadQuestionsTask opens the video
    // dialog for a video mission only while it is 0.
    public static int videoState = 0;

    // Backing list of the adapter, replaced as a whole when loading succeeds. Each entry's answer
    // is "0" until the question is answered.
    public ArrayList<MissionEntry> questions;
    // Scratch list rebuilt on every multiple-choice bind, so it holds only the options of the row
    // bound last.
    public ArrayList<EvaluationAnswer> options;

    // questionsArray keeps the parsed part1 of the load response. optionRow and optionsArray are
    // reused for each option parse during binding.
    public JSONArray questionsArray,optionRow,optionsArray;
    // Position of the multiple-choice row bound last; its string form is the fourth argument of
    // each EvaluationAnswer built for that row.
    public int selectedQuestion;

    public int answeredCount = 0;
    // Per-question scratch values used while building answersPayload, which ends up as the
    // encrypted param4 of SendAnswersTask.
    public String questionId,questionType,questionAnswer,questionNote,questionExtra,answersPayload;
    // 0 until the first question is written into the payload, then 1, so the "[##]" separator
    // appears only between entries and never before the first one.
    public int encodedFlag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_mission);

        activity = this;

        // The type extra must be present: it is compared at once below and again in both tasks.
        missionId = getIntent().getStringExtra("id");
        missionName = getIntent().getStringExtra("name");
        missionType = getIntent().getStringExtra("type");
        message = getIntent().getStringExtra("message");

        loadingDialog = new LoadingDialog(activity,true);

        backLayout = findViewById(R.id.layBack);
        titleText = findViewById(R.id.tvTitle);
        questionRecycler = findViewById(R.id.rvQuestion);

        // Survey missions first show a full-screen black info dialog with the message extra; the
        // layout setup continues under it while it is open.
        if(missionType.contentEquals("type_survey")){
            Dialog surveyDialog = new Dialog(StartMissionText2.this, android.R.style.Theme_Black_NoTitleBar);
            ViewUtils.setupDialogWindow(Color.BLACK, surveyDialog.getWindow(), surveyDialog, Window.FEATURE_NO_TITLE, R.layout.dialog_surver_info);

            LinearLayout closeButton = (LinearLayout) ViewUtils.findDialogView(surveyDialog, true, true,R.id.layClose);
            MyTextView detailTextView = surveyDialog.findViewById(R.id.tvDetail);
            detailTextView.setText(message);

            closeButton.setOnClickListener(new MissionDialogDismissListener(StartMissionText2.this, surveyDialog));
            surveyDialog.show();
        }

        // The adapter reads questions directly, so the list stays empty until LoadQuestionsTask
        // fills it and calls notifyDataSetChanged.
        questionAdapter = new MissionQuestionAdapter();
        questionRecycler.setAdapter(questionAdapter);
        questionRecycler.setLayoutManager(new LinearLayoutManager(this));
        questionRecycler.setNestedScrollingEnabled(false);

        titleText.setText(missionName);

        videoLayout = findViewById(R.id.layVideo);
        finishLayout = findViewById(R.id.layFinish);
        questionLayout = findViewById(R.id.layQuestion);

        titleText.setText(missionName);

        questions = new ArrayList<>();
        options = new ArrayList<>();

        // Submits only when every question has an answer; otherwise it shows an error dialog and
        // sends nothing.
        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on each tap, so a tap after a rejected or failed submit rebuilds the
                // payload from scratch.
                answeredCount = 0;
                encodedFlag = 0;
                answersPayload = "";

                for (int i = 0; i < questions.size(); i++) {
                    // "0" is the unanswered marker set for every entry by LoadQuestionsTask.
                    if (!questions.get(i).answer.contentEquals("0")) {
                        answeredCount += 1;
                    }
                }

                // Example: with 3 questions of which 2 are answered, answeredCount is 2 and the
                // error dialog appears. With no questions at all, 0 equals 0 and an empty payload
                // is sent.
                if(answeredCount == questions.size()){
                    for (int i = 0; i < questions.size(); i++) {

                        questionId = questions.get(i).id;
                        questionType = questions.get(i).type;
                        questionAnswer = questions.get(i).answer;
                        questionNote = questions.get(i).answerDetail;
                        questionExtra = questions.get(i).extra;

                        if (encodedFlag == 0) {
                            encodedFlag = 1;

                            // Field order is id, type, note, answer, extra. For example, two
                            // entries give
                            // "7[#]type_text[#]0[#]Yes[#]0[##]8[#]type_rate[#]0[#]4[#]0".
                            answersPayload = questionId + "[#]" + questionType + "[#]" + questionNote + "[#]" + questionAnswer + "[#]" + questionExtra;

                        } else {
                            answersPayload += "[##]" + questionId + "[#]" + questionType + "[#]" + questionNote + "[#]" + questionAnswer + "[#]" + questionExtra;
                        }
                    }
                    // The loading dialog goes up before the task starts, and
                    // SendAnswersTask.onPostExecute dismisses it.
                    loadingDialog.show();
                    new SendAnswersTask().execute("");
                }else{
                    APP.showMessageDialog(activity,2,getString(R.string.next_mission_erros));
                }
            }
        });


        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Only a toast naming the callback is shown; the screen stays open.
        Toast.makeText(getApplicationContext(), "onInitializationFailure()", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Only a freshly created player is configured: the fullscreen button is hidden and
        // playback starts. A restored player is left as it is.
        if (!wasRestored) {
            player.setShowFullscreenButton(false);
            player.cueVideo(null);
            player.play();
        }
    }

    // Runs on resume while no question is loaded, so answers given before leaving the screen are
    // kept. The parse fills entries whose answers are "0".
    @Override
    public void onResume() {
        super.onResume();
        if (!questions.isEmpty()) return;
        // The dialog is dismissed in LoadQuestionsTask.onPostExecute, whether loading succeeds or
        // fails.
        loadingDialog.show();
        new LoadQuestionsTask().execute("");
    }

    // Binds each MissionEntry of questions to one row layout, whose text, multiple-choice or
    // rating section is shown according to the entry's type.
    public class MissionQuestionAdapter extends RecyclerView.Adapter<MissionQuestionAdapter.QuestionViewHolder> {
        /**
         * Both fields refer to the enclosing activity.
         */
        public final StartMissionText2 outer = StartMissionText2.this;
        public final StartMissionText2 owner = StartMissionText2.this;

        @NonNull
        @Override
        public MissionQuestionAdapter.QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One layout serves all question kinds; onBindViewHolder toggles its three sections
            // per row.
            View itemView = ViewUtils.inflate(parent, R.layout.item_question1, parent, false);
            return new MissionQuestionAdapter.QuestionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MissionQuestionAdapter.QuestionViewHolder holder, int position) {

            // The font is loaded from the app's assets again on every bind.
            final Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Poppins-Regular.ttf");

            holder.titleView.setText(questions.get(position).title);
            holder.titleView.setTypeface(font);

            // Types are matched exactly: "type_text" and "type_multiple_selection" have their own
            // branches, and any other type shows the rating bar.
            if (questions.get(position).type.contentEquals("type_text")) {
                holder.textLayout.setVisibility(View.VISIBLE);
                holder.questionLayout.setVisibility(View.GONE);
                holder.rateLayout.setVisibility(View.GONE);

                // The watcher of the row's previous question goes first, and the field shows only
                // this question's answer.
                holder.answerEdit.removeTextChangedListener(holder.answerWatcher);
                holder.answerEdit.setText("");
                // Restore an answer that was already typed
                if (!questions.get(position).answer.contentEquals("0")) {
                    holder.answerEdit.setText(questions.get(position).answer);
                }

                // A new watcher is made for each bind and kept on the holder, so the next bind of
                // this recycled row can detach it before setting text.
                holder.answerWatcher = new RatingTextWatcher(this, position, holder);
                holder.answerEdit.addTextChangedListener(holder.answerWatcher);

            } else if(questions.get(position).type.contentEquals("type_multiple_selection")) {
                holder.textLayout.setVisibility(View.GONE);
                holder.questionLayout.setVisibility(View.VISIBLE);
                holder.rateLayout.setVisibility(View.GONE);

                // Cleared first, because the list is shared by all rows and still holds the
                // options of the row bound before.
                options.clear();
                try {
                    selectedQuestion = position;
                    // optionsJson is a JSON array of arrays. Each inner array gives up to three
                    // values, read in order, and any missing value becomes "".
                    optionsArray = new JSONArray(questions.get(position).optionsJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (optionsArray.length() > 0){
                    for (int m = 0; m < optionsArray.length(); m++){

                        optionRow = null;
                        try {
                            // Each element is read back through its string form as its own array.
                            // For example, ["2","Blue"] gives the values "2", "Blue" and "".
                            optionRow = new JSONArray(optionsArray.get(m).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        EvaluationAnswer evaluationAnswer = null;
                        try {
                            evaluationAnswer = new EvaluationAnswer(
                                    (optionRow.length() > 0 ? optionRow.get(0).toString() : ""),
                                    (optionRow.length() > 1 ? optionRow.get(1).toString() : ""),
                                    (optionRow.length() > 2 ? optionRow.get(2).toString() : ""),
                                    String.valueOf(selectedQuestion));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        options.add(evaluationAnswer);
                    }
                }

                // The number of options decides how many of the six slots A to F are visible. For
                // example, 4 options show A to D and hide E and F.
                if(options.size() == 2){
                    holder.optionLayoutA.setVisibility(View.VISIBLE);
                    holder.optionLayoutB.setVisibility(View.VISIBLE);
                    holder.optionLayoutC.setVisibility(View.GONE);
                    holder.optionLayoutD.setVisibility(View.GONE);
                    holder.optionLayoutE.setVisibility(View.GONE);
                    holder.optionLayoutF.setVisibility(View.GONE);

                    holder.optionTextA.setText(options.get(0).text);

                    holder.optionTextB.setText(options.get(1).text);
                }else if(options.size() == 3){
                    holder.optionLayoutA.setVisibility(View.VISIBLE);
                    holder.optionLayoutB.setVisibility(View.VISIBLE);
                    holder.optionLayoutC.setVisibility(View.VISIBLE);
                    holder.optionLayoutD.setVisibility(View.GONE);
                    holder.optionLayoutE.setVisibility(View.GONE);
                    holder.optionLayoutF.setVisibility(View.GONE);

                    holder.optionTextA.setText(options.get(0).text);

                    holder.optionTextB.setText(options.get(1).text);

                    holder.optionTextC.setText(options.get(2).text);
                }else if(options.size() == 4) {
                    holder.optionLayoutA.setVisibility(View.VISIBLE);
                    holder.optionLayoutB.setVisibility(View.VISIBLE);
                    holder.optionLayoutC.setVisibility(View.VISIBLE);
                    holder.optionLayoutD.setVisibility(View.VISIBLE);
                    holder.optionLayoutE.setVisibility(View.GONE);
                    holder.optionLayoutF.setVisibility(View.GONE);

                    holder.optionTextA.setText(options.get(0).text);

                    holder.optionTextB.setText(options.get(1).text);

                    holder.optionTextC.setText(options.get(2).text);

                    holder.optionTextD.setText(options.get(3).text);
                }else if(options.size() == 5) {
                    holder.optionLayoutA.setVisibility(View.VISIBLE);
                    holder.optionLayoutB.setVisibility(View.VISIBLE);
                    holder.optionLayoutC.setVisibility(View.VISIBLE);
                    holder.optionLayoutD.setVisibility(View.VISIBLE);
                    holder.optionLayoutE.setVisibility(View.VISIBLE);
                    holder.optionLayoutF.setVisibility(View.GONE);

                    holder.optionTextA.setText(options.get(0).text);

                    holder.optionTextB.setText(options.get(1).text);

                    holder.optionTextC.setText(options.get(2).text);

                    holder.optionTextD.setText(options.get(3).text);

                    holder.optionTextE.setText(options.get(4).text);
                }else if(options.size() < 2) {
                    // Zero or one option: only as many slots as there are options.
                    holder.optionLayoutA.setVisibility(options.size() == 1 ? View.VISIBLE : View.GONE);
                    holder.optionLayoutB.setVisibility(View.GONE);
                    holder.optionLayoutC.setVisibility(View.GONE);
                    holder.optionLayoutD.setVisibility(View.GONE);
                    holder.optionLayoutE.setVisibility(View.GONE);
                    holder.optionLayoutF.setVisibility(View.GONE);
                    if (options.size() == 1) holder.optionTextA.setText(options.get(0).text);
                }else {
                    // Six or more options show all six slots and fill them from the first six
                    // entries.
                    holder.optionLayoutA.setVisibility(View.VISIBLE);
                    holder.optionLayoutB.setVisibility(View.VISIBLE);
                    holder.optionLayoutC.setVisibility(View.VISIBLE);
                    holder.optionLayoutD.setVisibility(View.VISIBLE);
                    holder.optionLayoutE.setVisibility(View.VISIBLE);
                    holder.optionLayoutF.setVisibility(View.VISIBLE);

                    holder.optionTextA.setText(options.get(0).text);

                    holder.optionTextB.setText(options.get(1).text);

                    holder.optionTextC.setText(options.get(2).text);

                    holder.optionTextD.setText(options.get(3).text);

                    holder.optionTextE.setText(options.get(4).text);


                    holder.optionTextF.setText(options.get(5).text);
                }

                // Each slot gets its own listener class, and every bind creates them anew, so they
                // always carry this row's current position and holder. Hidden slots get one too.
                holder.optionLayoutA.setOnClickListener(new MissionStepClickListener(this, position, holder));
                holder.optionLayoutB.setOnClickListener(new TabOneClickListener(this, position, holder));
                holder.optionLayoutC.setOnClickListener(new TabTwoClickListener(this, position, holder));
                holder.optionLayoutD.setOnClickListener(new TabThreeClickListener(this, position, holder));
                holder.optionLayoutE.setOnClickListener(new TabFourClickListener(this, position, holder));
                holder.optionLayoutF.setOnClickListener(new TabFiveClickListener(this, position, holder));
            }else{


                holder.textLayout.setVisibility(View.GONE);
                holder.questionLayout.setVisibility(View.GONE);
                holder.rateLayout.setVisibility(View.VISIBLE);

                // The listener is replaced on every bind, so a recycled rating bar reports to the
                // row it now shows.
                holder.ratingBar.setOnRatingBarChangeListener(new RatingChangeListener2(this, position));

            }
        }


        @Override
        public int getItemCount() {
            // Follows questions, so the list is empty until a load succeeds.
            return questions.size();
        }


        /**
         * Caches every view of a row once; the bind step only toggles visibility and sets texts
         * and listeners.
         */
        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public LinearLayout textLayout,rateLayout,questionLayout;

            public EditText answerEdit;
            public RatingTextWatcher answerWatcher;

            public MaterialRatingBar ratingBar;

            public LinearLayout optionLayoutA,optionLayoutB,optionLayoutC,optionLayoutD,optionLayoutE,optionLayoutF;
            public TextView optionTextA,optionTextB,optionTextC,optionTextD,optionTextE,optionTextF;

            public QuestionViewHolder(View itemView) {
                super(itemView);

                LinearLayout rootButton = itemView.findViewById(R.id.llRootButton);
                titleView = itemView.findViewById(R.id.tvTitle);

                textLayout = itemView.findViewById(R.id.layText);
                rateLayout = itemView.findViewById(R.id.layRate);
                questionLayout = itemView.findViewById(R.id.layQuestion);

                answerEdit = itemView.findViewById(R.id.editMyAnswer);

                ratingBar = itemView.findViewById(R.id.rating_bar);

                optionLayoutA = itemView.findViewById(R.id.layA);
                optionLayoutB = itemView.findViewById(R.id.layB);
                optionLayoutC = itemView.findViewById(R.id.layC);
                optionLayoutD = itemView.findViewById(R.id.layD);
                optionLayoutE = itemView.findViewById(R.id.layE);
                optionLayoutF = itemView.findViewById(R.id.layF);

                optionTextA = itemView.findViewById(R.id.tvOption1);
                optionTextB = itemView.findViewById(R.id.tvOption2);
                optionTextC = itemView.findViewById(R.id.tvOption3);
                optionTextD = itemView.findViewById(R.id.tvOption4);
                optionTextE = itemView.findViewById(R.id.tvOption5);
                optionTextF = itemView.findViewById(R.id.tvOption6);

                // All six option slots start hidden; a multiple-choice bind shows only as many as
                // there are options.
                optionLayoutA.setVisibility(View.GONE);
                optionLayoutB.setVisibility(View.GONE);
                optionLayoutC.setVisibility(View.GONE);
                optionLayoutD.setVisibility(View.GONE);
                optionLayoutE.setVisibility(View.GONE);
                optionLayoutF.setVisibility(View.GONE);
            }

        }

    }

    // Fetches the mission's questions and video markup off the UI thread, then hands the result to
    // the UI on the main thread. It returns "true" or "false" as strings.
    @SuppressLint("StaticFieldLeak")
    public class LoadQuestionsTask extends AsyncTask<String, List, String> {
        // Filled off the UI thread; onPostExecute moves it into questions.
        final ArrayList<MissionEntry> loaded = new ArrayList<>();

        @Override
        public String doInBackground(String... params) {

            // Every value except the API key and access token goes through APP.encrypt. Without a
            // session, the token is "" and the user id sent is "0".
            final ArrayList<Pair<String, String>> urlParameters = new ArrayList<>();
            urlParameters.add(new Pair<>(APP.tokenParamName, APP.apiKey));
            urlParameters.add(new Pair<>("access_token", APP.session !=null ? APP.session.getToken() : ""));

            urlParameters.add(new Pair<>("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            urlParameters.add(new Pair<>("param2", APP.encrypt(missionId)));
            urlParameters.add(new Pair<>("param3", APP.encrypt(missionType)));
            urlParameters.add(new Pair<>("param4", APP.encrypt(APP.languageCode)));
            urlParameters.add(new Pair<>("param5", APP.encrypt("A")));

            // A null reply or the literal "fail" ends the load as "false" without parsing.
            String response = ViewUtils.sendRequest(new StringBuilder(), "https://app.example/training/mobil/", "get_selected_mission_question_data_list.php", activity, urlParameters);

            if (response == null || response.contentEquals("fail"))
                return "false";

            String result;
            try {
                // Each of part1 to part4 must exist as a string, or getString throws and the whole
                // load becomes "false".
                JSONObject jsonObject = new JSONObject(response);
                String part1 = jsonObject.getString("part1");
                videoHtml = jsonObject.getString("part2");
                String part4 = jsonObject.getString("part4");
                String part3 = jsonObject.getString("part3");

                // An exception after this point leaves questions as they were.

                questionsArray = jsonObject.getJSONArray("part1");

                JSONArray questionArray = null;
                // A part1 with no questions loads as an empty list.
                questionArray = questionsArray.length() > 0 ? new JSONArray(questionsArray.get(0).toString()) : null;

                if (questionsArray.length() > 0) {
                    // Each element of part1 is an array whose first five values go in order into
                    // the entry, with "" for missing ones. The last three arguments are always
                    // "0". For example, ["12","How?","type_text"] gives "12", "How?", "type_text",
                    // "", "".
                    for (int i = 0; i < questionsArray.length(); i++) {
                        questionArray = null;
                        questionArray = new JSONArray(questionsArray.get(i).toString());
                        MissionEntry questionEntry;

                        questionEntry = new MissionEntry(
                                (questionArray.length() > 0 ? questionArray.get(0).toString() : ""),
                                (questionArray.length() > 1 ? questionArray.get(1).toString() : ""),
                                (questionArray.length() > 2 ? questionArray.get(2).toString() : "") ,
                                (questionArray.length() > 3 ? questionArray.get(3).toString() : "") ,
                                (questionArray.length() > 4 ? questionArray.get(4).toString() : "") ,
                                "0",
                                "0",
                                "0"
                        );

                        loaded.add(questionEntry);
                    }
                }

                // Results are passed as the strings "true" and "false", and onPostExecute compares
                // them with contentEquals.
                result = "true";
            } catch (Exception err) {
                err.printStackTrace();
                result = "false";
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {

            // Dismissed before checking the result, so the dialog closes on failure as well.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (result.contentEquals("true")) {
                // Replaced on the UI thread, where the adapter reads the list.
                questions.clear();
                questions.addAll(loaded);

                // A video mission while videoState is 0 shows the video first and hides the
                // question section. In that branch the adapter is not refreshed here.
                if(missionType.contentEquals("type_video") && videoState == 0){
                    // An empty part2 counts as a failed load and shows the connection error.
                    if(!videoHtml.contentEquals("")){
                        videoLayout.setVisibility(View.VISIBLE);
                        questionLayout.setVisibility(View.GONE);

                        final Dialog dialog = new Dialog(StartMissionText2.this, android.R.style.Theme_Black_NoTitleBar);
                        ViewUtils.setupDialogWindow(Color.BLACK, dialog.getWindow(), dialog, Window.FEATURE_NO_TITLE, R.layout.activity_open_video1);

                        LinearLayout startMissionButton = (LinearLayout) ViewUtils.findDialogView(dialog, true, true,R.id.layStart);

                        WebView myWebView = dialog.findViewById(R.id.myWeb);
                        // JavaScript, window opening by script, and playback without a user
                        // gesture are all enabled for the embedded video markup.
                        myWebView.setWebViewClient(new WebViewClient());
                        myWebView.getSettings().setJavaScriptEnabled(true);
                        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                        myWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                        myWebView.setWebChromeClient(new WebChromeClient());
                        myWebView.setBackgroundColor(Color.BLACK);
                        // The markup is loaded as data with an empty base URL, in UTF-8.
                        myWebView.loadDataWithBaseURL("", videoHtml, "text/html", "UTF-8", "");

                        // The start button is the only control wired here, handled by
                        // MissionCompleteListener with this dialog.
                        startMissionButton.setOnClickListener(new MissionCompleteListener(StartMissionText2.this, dialog));
                        dialog.show();

                    }else{
                        APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
                    }
                }else{
                    videoLayout.setVisibility(View.GONE);
                    questionLayout.setVisibility(View.VISIBLE);
                    questionAdapter.notifyDataSetChanged();
                }
            } else {
                // Any failure, whether a network error, "fail" or a parse error, shows the same
                // connection error.
                APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    // Posts the joined answers built by the finish button and shows either a gift dialog or the
    // server's message.
    @SuppressLint("StaticFieldLeak")
    public class SendAnswersTask extends AsyncTask<String, List, String> {
        public final StartMissionText2 owner = StartMissionText2.this;

        @Override
        public String doInBackground(String... params) {

            // Same parameters as the load request, with answersPayload in param4 and "0" in
            // param5. The language code moves to param6 and "A" to param7.
            final ArrayList<Pair<String, String>> urlParameters = new ArrayList<>();
            urlParameters.add(new Pair<>(APP.tokenParamName, APP.apiKey));
            urlParameters.add(new Pair<>("access_token", APP.session !=null ? APP.session.getToken() : ""));

            urlParameters.add(new Pair<>("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            urlParameters.add(new Pair<>("param2", APP.encrypt(missionId)));
            urlParameters.add(new Pair<>("param3", APP.encrypt(missionType)));
            urlParameters.add(new Pair<>("param4", APP.encrypt(answersPayload)));
            urlParameters.add(new Pair<>("param5", APP.encrypt("0")));
            urlParameters.add(new Pair<>("param6", APP.encrypt(APP.languageCode)));
            urlParameters.add(new Pair<>("param7", APP.encrypt("A")));

            // A null reply or the literal "fail" returns "false" before any field is written.
            String response = ViewUtils.sendRequest(new StringBuilder(), "https://app.example/training/mobil/", "send_mission_questions_request.php", activity, urlParameters);

            if (response == null || response.contentEquals("fail"))
                return "false";

            String result;
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Status, message and gift image URL are read from part1 to part3; if any key is
                // missing, the result becomes "false".
                resultStatus = jsonObject.getString("part1");
                resultMessage = jsonObject.getString("part2");
                giftImageUrl = jsonObject.getString("part3");

                result = "true";
            } catch (Exception err) {
                err.printStackTrace();
                result = "false";
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (result.contentEquals("true")) {
                // Only the exact status "OK" counts as success; any other status shows the
                // server's message.
                if(resultStatus.contentEquals("OK")){


                    final Dialog successDialog = new Dialog(StartMissionText2.this, android.R.style.Theme_Black_NoTitleBar);
                    LinearLayout mainLayout;
                    MyTextView textView;
                    ImageView imageView;

                    // This dialog is built inline with a white background and can be cancelled by
                    // back or by tapping outside.
                    successDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    successDialog.setContentView(R.layout.dialog_gift);
                    successDialog.setCancelable(true);
                    successDialog.setCanceledOnTouchOutside(true);

                    mainLayout = (LinearLayout) (successDialog.findViewById(R.id.main));
                    imageView = (ImageView) (successDialog.findViewById(R.id.imgGift));
                    textView = (MyTextView) (successDialog.findViewById(R.id.tvDetail));

                    textView.setText(resultMessage);

                    // The gift image is loaded with the application context from the URL in part3.
                    Glide.with(getApplicationContext())
                            .load(giftImageUrl)
                            .into(imageView);

                    // A tap on the main area closes the dialog through MissionDialogCloseListener.
                    mainLayout.setOnClickListener(new MissionDialogCloseListener(StartMissionText2.this, successDialog));

                    successDialog.show();
                    // A no-argument Handler uses the current thread's looper, which is the main
                    // thread in onPostExecute. EvaluationOpenRunnable gets this task and runs
                    // after 7000 ms, even if the gift dialog was closed before then.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new EvaluationOpenRunnable(this), 7000);
                }else{
                    // On a status other than "OK", resultMessage from part2 is shown as the error
                    // text.
                    APP.showMessageDialog(activity, 1, resultMessage);
                }
            } else {
                APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

}
