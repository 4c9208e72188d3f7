/*
 * Loads one mission's questions from the server, lets the user answer them, and sends the answers
 * back. onResume starts SelectedQuestionsTask whenever questions is empty; it parses the response
 * into MissionEntry rows, and onPostExecute either shows the list at once or, for a "type_video"
 * mission, first plays the video in the YouTube screen or a full-screen VideoView dialog.
 * QuestionAdapter draws each question as a text field, an option list (OptionAdapter) or a rating
 * bar, chosen by its type, and the listeners write answers back into the shared questions list.
 * Tapping finish checks that no answer is still "0", joins all answers into one delimited string,
 * and SendMissionTask posts it; an "OK" result closes this screen and MissionDetail.current.
 */
package tr.brirovex.huqqamanagement.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import common.util.ViewUtils;

import java.util.ArrayList;

import app.listeners.AnswerTextWatcher;
import app.listeners.EmptyClickListener;
import app.listeners.MissionItemClickListener2;
import app.listeners.RatingChangeListener;
import app.listeners.TextVideoDialogClickListener;
import app.model.EvaluationAnswer;
import app.model.MissionEntry;
import app.dialogs.LoadingDialog;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

/**
 * Acts as its own YouTube player initialization listener. The background tasks set videoUrl,
 * videoSource, questionsArray, resultCode and resultMessage, and their onPostExecute reads them
 * back.
 */
public class StartMissionText extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    public Activity activity;
    public String missionId, missionType, missionName;
    public LoadingDialog loadingDialog;
    public String videoUrl, videoSource;
    /**
     * Raw part1 array of the load response; each element is itself an array in the order id, type,
     * title, options, extra.
     */
    public JSONArray questionsArray;
    /**
     * One MissionEntry per question, in server order; the adapter positions index into it, and an
     * answer of "0" means unanswered to the finish check.
     */
    public ArrayList<MissionEntry> questions;
    public LinearLayout videoLayout, finishLayout, questionLayout, backLayout;
    public MyTextView titleView;
    public RecyclerView questionRecycler;
    public QuestionAdapter questionAdapter;

    /**
     * Scratch values overwritten for each question while answerPayload is built.
     */
    public String resultCode, resultMessage, questionId, questionType, questionAnswer, questionExtra, questionNote;
    public static final int NONE = 0x0;

    /**
     * options is emptied and refilled at each multiple-selection bind, and a new OptionAdapter
     * copies it right after.
     */
    public ArrayList<EvaluationAnswer> options, answerOptions;
    /**
     * optionsJson holds the parsed options of the question being bound; answersArray holds one
     * option's inner array.
     */
    public JSONArray optionsJson, answersArray, extraArray, resultArray;
    public OptionAdapter optionAdapter;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult result) {
        // Only a toast is shown; the screen itself stays open.
        Toast.makeText(getApplicationContext(), "onInitializationFailure()",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        // Setup runs only on a fresh player; a restored one keeps its earlier state.
        if (!wasRestored) {
            player.setShowFullscreenButton(false);
            player.cueVideo(null);
            player.play();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_mission);

        activity = StartMissionText.this;

        // The three extras come from the launching intent; missionType is sent in both requests
        // and decides whether a video comes before the questions.
        missionId = getIntent().getStringExtra("id");
        missionName = getIntent().getStringExtra("name");
        missionType = getIntent().getStringExtra("type");


        // Shown before each task is started and dismissed in that task's onPostExecute.
        loadingDialog = new LoadingDialog(activity, true);
        backLayout = (LinearLayout) findViewById(R.id.layBack);
        titleView = (MyTextView) findViewById(R.id.tvTitle);
        questionRecycler = (RecyclerView) findViewById(R.id.rvQuestion);
        questionAdapter = new QuestionAdapter();
        // The adapter reads questions directly, so it shows no rows until SelectedQuestionsTask
        // fills the list and notifies it.
        questionRecycler.setAdapter(questionAdapter);
        questionRecycler.setLayoutManager(new LinearLayoutManager(this));
        questionRecycler.setNestedScrollingEnabled(false);

        titleView.setText(missionName);

        videoLayout = (LinearLayout) findViewById(R.id.layVideo);
        finishLayout = (LinearLayout) findViewById(R.id.layFinish);
        questionLayout = (LinearLayout) findViewById(R.id.layQuestion);


        titleView.setText(missionName);
        // Created here, before onResume, whose isEmpty check needs a non-null list.
        questions = new ArrayList<>();
        options = new ArrayList<>();

        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reset on every tap, so a refused or repeated submit builds its payload from
                // scratch.
                answeredCount = 0;
                answerStarted = 0;
                answerPayload = "";
                for (int i = 0; i < questions.size(); i++) {
                    // Any answer other than the initial "0" counts; with 3 questions and 2
                    // answered, answeredCount is 2, the error dialog is shown and nothing is sent.
                    if (!questions.get(i).answer.contentEquals("0")) {
                        answeredCount += 1;
                    }
                }

                // Each question becomes id, type, extra, answer and note joined by "[#]", and
                // questions are joined by "[##]"; e.g. two questions give
                // "5[#]type_text[#]x[#]yes[#]n[##]6[#]…".
                if (answeredCount == questions.size()) {
                    for (int i = 0; i < questions.size(); i++) {
                        questionId = questions.get(i).id;
                        questionType = questions.get(i).type;
                        questionAnswer = questions.get(i).answer;
                        questionExtra = questions.get(i).extra;
                        questionNote = questions.get(i).answerDetail;

                        // answerStarted marks the first entry, so "[##]" is placed only between
                        // entries and never in front.
                        if (answerStarted == 0) {
                            answerStarted = 1;
                            answerPayload = questionId + "[#]" + questionType + "[#]" + questionExtra + "[#]" + questionAnswer + "[#]" + questionNote;
                        } else {
                            answerPayload = answerPayload + "[##]" + questionId + "[#]" + questionType + "[#]" + questionExtra + "[#]" + questionAnswer + "[#]" + questionNote;
                        }
                    }
                    loadingDialog.show();
                    // The payload must be complete before this call, because the task reads the
                    // answerPayload field in the background.
                    new SendMissionTask().execute(new String[]{""});
                } else {
                    // Shown whenever at least one question still holds "0"; the loading dialog is
                    // not opened.
                    APP.showMessageDialog(activity, 2, getString(R.string.next_mission_erros));

                }
            }
        });

        answerOptions = new ArrayList<>();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen; answers held in questions go with it.
                finish();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Loaded questions stay as they are, with their answers, when the screen comes back (e.g.
        // from the YouTube screen); only a screen with none loads them.
        if (!questions.isEmpty()) return;
        loadingDialog.show();
        new SelectedQuestionsTask().execute(new String[]{""});
    }


    /**
     * Raw AsyncTask whose doInBackground returns the string "true" or "false", which onPostExecute
     * casts and compares.
     */
    public class SelectedQuestionsTask extends AsyncTask {
        // Filled off the UI thread; onPostExecute moves it into questions.
        final ArrayList<MissionEntry> loaded = new ArrayList<>();
        @Override
        public Object doInBackground(Object[] objects) {

            ArrayList<Pair<String, String>> row = new ArrayList<>();
            row.add(new Pair<>(APP.tokenParamName, APP.apiKey));
            // Without a session an empty token and the id "0" are sent.
            row.add(new Pair<>("access_token", APP.session != null ? APP.session.getToken() : ""));
            row.add(new Pair<>("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            row.add(new Pair<>("param2", APP.encrypt(missionId)));
            row.add(new Pair<>("param3", APP.encrypt(missionType)));
            row.add(new Pair<>("param4", APP.encrypt(APP.languageCode)));
            // The mission id, type and language are sent through APP.encrypt, like every other
            // numbered parameter.
            row.add(new Pair<>("param5", APP.encrypt("A")));
            String response = ViewUtils.sendRequest(new StringBuilder(), "https://training-app.example/training/mobil/", "get_selected_mission_question_data_list.php", activity, row);

            // A null response or the literal "fail" counts as failure; anything else is parsed,
            // and a bad JSON body or a missing key throws into the catch and yields "false".
            if (response != null && !response.contentEquals("fail")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The part1 and part3 values are read and dropped here; because a missing key
                    // throws, both keys must be present for the load to succeed.
                    jsonObject.getString("part1");
                    // Kept in fields for onPostExecute, which uses them only for "type_video"
                    // missions.
                    videoUrl = jsonObject.getString("part2");
                    videoSource = jsonObject.getString("part4");
                    jsonObject.getString("part3");
                    questionsArray = jsonObject.getJSONArray("part1");
                    // Each element of part1 is turned into a string and parsed again as an array.
                    JSONArray entriesArray = questionsArray.length() > 0 ? new JSONArray(questionsArray.get(0).toString()) : null;
                    if (questionsArray.length() > 0) {
                        for (int i = 0; i < questionsArray.length(); i++) {
                            entriesArray = new JSONArray(questionsArray.get(i).toString());
                            String id = "";
                            String type = "";
                            String title = "";
                            String options = "";
                            String extra = "";
                            // Short entries leave the remaining fields ""; e.g.
                            // ["7","type_text","Your name?"] gives id 7, type type_text and that
                            // title, with empty options and extra.
                            if (entriesArray.length() > 0) {
                                id = entriesArray.get(0).toString();
                            }
                            if (entriesArray.length() > 1) {
                                type = entriesArray.get(1).toString();
                            }
                            if (entriesArray.length() > 2) {
                                title = entriesArray.get(2).toString();
                            }
                            if (entriesArray.length() > 3) {
                                options = entriesArray.get(3).toString();
                            }
                            if (entriesArray.length() > 4) {
                                extra = entriesArray.get(4).toString();
                            }
                            // The last three values start as "0", so each question begins
                            // unanswered for the finish check.
                            MissionEntry mission = new MissionEntry(id, type, title, options, extra, "0", "0", "0");
                            // Collected in the task's own list; questions is only changed later,
                            // on the UI thread.
                            loaded.add(mission);
                        }
                    }
                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (result.contentEquals("true")) {
                // Cleared and refilled rather than replaced, because the adapter reads this same
                // list object.
                questions.clear();
                questions.addAll(loaded);
                // Every type except "type_video" goes straight to the questions.
                if (!missionType.contentEquals("type_video")) {
                    videoLayout.setVisibility(View.GONE);
                    questionLayout.setVisibility(View.VISIBLE);
                    questionAdapter.notifyDataSetChanged();
                } else {

                    // A video mission with an empty videoUrl gets the same error dialog as a
                    // failed load.
                    if (!videoUrl.contentEquals("")) {
                        videoLayout.setVisibility(View.VISIBLE);
                        questionLayout.setVisibility(View.GONE);
                        if (videoSource.contentEquals("youtube")) {
                            // The URL and title travel as the extras "Video" and "title".
                            startActivity(new Intent(activity, YoutubeVideo.class).putExtra("Video", videoUrl).putExtra("title", missionName));
                            // Back from the YouTube screen, the questions follow, as the dialog's
                            // start button shows them for other sources.
                            videoLayout.setVisibility(View.GONE);
                            questionLayout.setVisibility(View.VISIBLE);
                            questionAdapter.notifyDataSetChanged();
                        } else {
                            // A black, title-less full-screen dialog plays videoUrl directly in a
                            // VideoView, and TextVideoDialogClickListener on layStart handles the
                            // continue tap.
                            Dialog dialog = new Dialog(StartMissionText.this, android.R.style.Theme_Black_NoTitleBar);
                            ViewUtils.setupDialogWindow(Color.BLACK, dialog.getWindow(), dialog, Window.FEATURE_NO_TITLE, R.layout.activity_open_video);
                            LinearLayout linearLayout = (LinearLayout) ViewUtils.findDialogView(dialog, true, true, R.id.layStart);

                            final VideoView videoView = (VideoView) dialog.findViewById(R.id.videoView2);
                            videoView.setVideoPath(videoUrl);
                            videoView.start();
                            // The VideoView's surface is placed above the dialog window so the
                            // video is drawn on top.
                            videoView.setZOrderOnTop(true);

                            linearLayout.setOnClickListener(new TextVideoDialogClickListener(StartMissionText.this, dialog, videoView));
                            dialog.show();
                        }
                    } else {
                        APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
                    }
                }
            } else {
                // Reached when doInBackground returned "false".
                APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * answeredCount, answerStarted and answerPayload are used by the finish click; selectedIndex
     * holds the position of the multiple-selection question bound last.
     */
    public int answeredCount = 0, selectedIndex, answerStarted = 0;

    public String answerPayload = null;

    /**
     * One row per question; its type string decides which of the three answer sections is visible.
     */
    public class QuestionAdapter extends RecyclerView.Adapter {
        public final StartMissionText outer = StartMissionText.this;
        public final StartMissionText owner = StartMissionText.this;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ViewUtils.inflate(parent, R.layout.item_question, parent, false);
            return new QuestionHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            QuestionHolder viewHolder = (QuestionHolder) holder;

            // The font is loaded from assets again on every bind.
            Typeface fontPoppinsRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "Poppins-Regular.ttf");

            viewHolder.titleText.setText(questions.get(position).title);
            ////// Setting fonts to widgets
            viewHolder.titleText.setTypeface(fontPoppinsRegular);
            if (questions.get(position).answer.contentEquals("0")) {
            } else {
            }
            // "type_text" shows the text field, "type_multiple_selection" the option list, and any
            // other type the rating bar.
            if (questions.get(position).type.contentEquals("type_text")) {
                viewHolder.textLayout.setVisibility(View.VISIBLE);
                viewHolder.questionLayout.setVisibility(View.GONE);
                viewHolder.rateLayout.setVisibility(View.GONE);
                // The watcher of the row's previous question goes first, and the field shows only
                // this question's answer.
                viewHolder.answerEdit.removeTextChangedListener(viewHolder.answerWatcher);
                // Cleared only after the old watcher is removed, so clearing a recycled row writes
                // nothing into any question.
                viewHolder.answerEdit.setText("");
                if (!questions.get(position).answer.contentEquals("0")) {
                    viewHolder.answerEdit.setText(questions.get(position).answer);
                }
                // A new watcher is tied to this position and kept on the holder so the next bind
                // of this row can remove it.
                viewHolder.answerWatcher = new AnswerTextWatcher(QuestionAdapter.this, position, viewHolder);
                viewHolder.answerEdit.addTextChangedListener(viewHolder.answerWatcher);
            } else if (questions.get(position).type.contentEquals("type_multiple_selection")) {
                viewHolder.textLayout.setVisibility(View.GONE);
                viewHolder.questionLayout.setVisibility(View.VISIBLE);
                viewHolder.rateLayout.setVisibility(View.GONE);
                // The shared list is rebuilt for this question only; OptionAdapter copies it when
                // constructed, so each row keeps its own options.
                options.clear();
                try {
                    selectedIndex = position;
                    optionsJson = new JSONArray(questions.get(position).optionsJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (optionsJson.length() > 0) {
                    for (int k = 0; k < optionsJson.length(); k++) {
                        answersArray = null;
                        try {
                            // Each option is a nested array, stored in string form and parsed
                            // again here.
                            answersArray = new JSONArray(optionsJson.get(k).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EvaluationAnswer answer = null;
                        try {
                            // Gets the first three elements ("" when missing) plus the question
                            // position as a string, which OptionAdapter later parses back; e.g. an
                            // option of question 2 carries "2".
                            answer = new EvaluationAnswer(answersArray.length() > 0 ? answersArray.get(0).toString() : "", answersArray.length() > 1 ? answersArray.get(1).toString() : "", answersArray.length() > 2 ? answersArray.get(2).toString() : "", String.valueOf(selectedIndex));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        options.add(answer);
                    }
                }
                viewHolder.optionsRecycler.setOnClickListener(new EmptyClickListener(QuestionAdapter.this));
                // A fresh OptionAdapter is made on each bind, and its constructor sets
                // selectedIndex to this position too.
                optionAdapter = new OptionAdapter(position);
                viewHolder.optionsRecycler.setAdapter(optionAdapter);
                viewHolder.optionsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            } else {
                viewHolder.textLayout.setVisibility(View.GONE);
                viewHolder.questionLayout.setVisibility(View.GONE);
                viewHolder.rateLayout.setVisibility(View.VISIBLE);
                // The listener is given this row's position so a rating change reaches the
                // matching question.
                viewHolder.ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(QuestionAdapter.this, position));
            }
        }

        @Override
        public int getItemCount() {
            // The row count always follows the current size of questions.
            return questions.size();
        }

        public class QuestionHolder extends RecyclerView.ViewHolder {

            public LinearLayout textLayout, questionLayout, rateLayout;
            public TextView titleText;
            public RecyclerView optionsRecycler;
            public EditText answerEdit;
            public MaterialRatingBar ratingBar;
            public AnswerTextWatcher answerWatcher;

            public QuestionHolder(View itemView) {
                super(itemView);

                LinearLayout rootLayout = (LinearLayout) itemView.findViewById(R.id.llRootButton);
                titleText = (TextView) itemView.findViewById(R.id.tvTitle);
                textLayout = (LinearLayout) itemView.findViewById(R.id.layText);
                rateLayout = (LinearLayout) itemView.findViewById(R.id.layRate);
                questionLayout = (LinearLayout) itemView.findViewById(R.id.layQuestion);
                optionsRecycler = (RecyclerView) itemView.findViewById(R.id.rvOption);
                answerEdit = (EditText) itemView.findViewById(R.id.editMyAnswer);
                ratingBar = (MaterialRatingBar) itemView.findViewById(R.id.rating_bar);

            }
        }
    }

    public class OptionAdapter extends RecyclerView.Adapter {
        public final StartMissionText owner = StartMissionText.this;
        // Its own copy: the activity's options list is refilled by the next question's bind.
        public final ArrayList<EvaluationAnswer> options = new ArrayList<>(StartMissionText.this.options);

        /**
         * The options field initializer has already copied the list by the time this body runs.
         */
        public OptionAdapter(int position) {
            StartMissionText.this.selectedIndex = position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ViewUtils.inflate(parent, R.layout.item_option, parent, false);
            return new OptionHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OptionHolder viewHolder = (OptionHolder) holder;

            // Option rows use a different asset font from the question titles.
            Typeface fontPoppinsRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "Comfortaa-Regular.ttf");

            viewHolder.optionText.setText(options.get(position).text);
            // The question position is written into the hidden posText and read back below to find
            // the owning question.
            viewHolder.posText.setText(options.get(position).position);
            viewHolder.posText.setVisibility(View.GONE);
            viewHolder.answerText.setVisibility(View.GONE);
            ////// Setting fonts to widgets
            viewHolder.optionText.setTypeface(fontPoppinsRegular);
            // An option is highlighted when its text equals its question's stored answer, so a
            // chosen option is kept as its text; e.g. answer "Blue" paints the "Blue" row
            // full_yelloq and the others full_gray.
            if (options.get(position).text.contentEquals(questions.get(Integer.parseInt(viewHolder.posText.getText().toString())).answer)) {
                viewHolder.rootLayout.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.full_yelloq));
            } else {
                viewHolder.rootLayout.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.full_gray));
            }
            // The click listener gets this adapter, the holder and the option's position.
            viewHolder.rootLayout.setOnClickListener(new MissionItemClickListener2(OptionAdapter.this, viewHolder, position));
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        public class OptionHolder extends RecyclerView.ViewHolder {

            public LinearLayout rootLayout;
            public TextView optionText, posText, answerText;

            public OptionHolder(View itemView) {
                super(itemView);

                rootLayout = (LinearLayout) itemView.findViewById(R.id.llRootButtonOption);
                optionText = (TextView) itemView.findViewById(R.id.tvOption);
                posText = (TextView) itemView.findViewById(R.id.tvPos);
                answerText = (TextView) itemView.findViewById(R.id.tvMyAnswer);
            }
        }

    }


    /**
     * Posts answerPayload with the same session and mission fields as the load request, plus the
     * payload and a fixed "0".
     */
    public class SendMissionTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {

            ArrayList<Pair<String, String>> row = new ArrayList<>();
            row.add(new Pair<>(APP.tokenParamName, APP.apiKey));
            row.add(new Pair<>("access_token", APP.session != null ? APP.session.getToken() : ""));
            row.add(new Pair<>("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            row.add(new Pair<>("param2", APP.encrypt(missionId)));
            row.add(new Pair<>("param3", APP.encrypt(missionType)));
            row.add(new Pair<>("param4", APP.encrypt(answerPayload)));
            row.add(new Pair<>("param5", APP.encrypt("0")));
            row.add(new Pair<>("param6", APP.encrypt(APP.languageCode)));
            row.add(new Pair<>("param7", APP.encrypt("A")));

            String response = ViewUtils.sendRequest(new StringBuilder(), "https://training-app.example/training/mobil/", "send_mission_questions_request.php", activity, row);

            // Same failure rule as the load: null, "fail" or a response missing part1 or part2
            // returns "false".
            if (response != null && !response.contentEquals("fail")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    resultCode = jsonObject.getString("part1");
                    resultMessage = jsonObject.getString("part2");
                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (result.contentEquals("true")) {
                // Only the code "OK" closes both MissionDetail.current and this screen; any other
                // code shows the server's part2 message and keeps the answers.
                if (resultCode.contentEquals("OK")) {
                    MissionDetail.current.finish();
                    finish();
                } else {
                    APP.showMessageDialog(activity, 1, resultMessage);
                }
            } else {
                // Shown when the request or its parsing failed; the user can tap finish again.
                APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

}
