package tr.brirovex.huqqamanagement.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.listeners.EvaluationChoiceOneListener;
import app.listeners.EvaluationChoiceTwoListener;
import app.listeners.EvaluationChoiceThreeListener;
import app.listeners.EvaluationChoiceFourListener;
import app.listeners.EvaluationPageFourClick;
import app.listeners.EvaluationPageFiveClick;
import app.dialogs.LoadingDialog;
import app.model.EvaluationEntry;
import app.model.EvaluationAnswer;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.util.ViewUtils;
import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;

public class EvaluationForm extends AppCompatActivity {

    /**
     * Same object as this. It is passed to the loading dialog, to the server requests and to every
     * message dialog.
     */
    public Activity activity;
    /**
     * Taken from the "request_id" intent extra, so it is null if the extra is absent. Both
     * requests send it encrypted as param2.
     */
    public String requestId;
    /**
     * One entry per question, replaced only in LoadFeedbackListTask.onPostExecute. Its size drives
     * getItemCount and the completeness check on submit.
     */
    public ArrayList<EvaluationEntry> questions;
    /**
     * Scratch list rebuilt on every bind. After a bind it holds the options of the position bound
     * last, not of any row that happens to be visible.
     */
    public ArrayList<EvaluationAnswer> choices;
    public RecyclerView feedbackRecyclerView;
    public LinearLayout completeLayout;
    /**
     * Written by SubmitFeedbackTask in the background and read only in its onPostExecute.
     */
    public String resultCode;
    public String resultMessage;
    /**
     * Recomputed from zero on each tap of the complete layout.
     */
    public int answeredCount = 0;

    public FeedbackAdapter adapter;

    public LoadingDialog progressDialog;

    /**
     * Stays 0 until the first entry is written, so only the first entry goes in without a leading
     * "[##]".
     */
    public int hasEntries = 0;
    public String answerPayload = null;

    /**
     * Per-question scratch values, overwritten on each turn of the payload loop.
     */
    public String currentQuestionId;
    public String currentNote;
    public String currentRating;

    /**
     * The "part1" array from the most recent successful parse of the load response.
     */
    public JSONArray feedbackItems;
    /**
     * Options array of the position being bound, parsed again on every bind.
     */
    public JSONArray currentDetails;
    public JSONArray currentAnswers;
    /**
     * The position last bound. It is passed as a string to every EvaluationAnswer built for that
     * row.
     */
    public int currentIndex;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_form);

        // Read once at creation and never changed, so every load and submit from this screen uses
        // the same id.
        requestId = getIntent().getStringExtra("request_id");

        feedbackRecyclerView = findViewById(R.id.rvData);
        completeLayout = findViewById(R.id.layComplete);
        activity = this;
        progressDialog = new LoadingDialog(activity, true);
        questions = new ArrayList<>();
        choices = new ArrayList<>();

        // The adapter is attached while questions is still empty and shows no rows until the load
        // task fills the list.
        adapter = new FeedbackAdapter();
        feedbackRecyclerView.setAdapter(adapter);
        feedbackRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        feedbackRecyclerView.setNestedScrollingEnabled(false);

        completeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting all three lets a second tap after a failed check or a failed send
                // start from scratch instead of appending to the last payload.
                answeredCount = 0;
                hasEntries = 0;
                answerPayload = "";

                // A question counts as answered when its answerId is anything but "0". For
                // example, with 5 questions of which 3 still hold "0", answeredCount is 2 and the
                // error dialog is shown.
                for (int i = 0; i < questions.size(); i++) {
                    if (!questions.get(i).answerId.contentEquals("0")) {
                        answeredCount += 1;
                    }
                }

                // With no questions loaded, 0 equals 0, so the check passes, the loop adds nothing
                // and the submit goes out with answerPayload "".
                if (answeredCount == questions.size()) {
                    // Entries are sent as id[#]note[#]rating, separated by [##]
                    for (int k = 0; k < questions.size(); k++) {
                        currentQuestionId = questions.get(k).id;
                        currentRating = questions.get(k).answerId;
                        currentNote = questions.get(k).answerText;


                        // Example: questions with ids 7 and 9, empty notes and answerIds 3 and 5
                        // give "7[#][#]3[##]9[#][#]5".
                        if (hasEntries==0) {
                           hasEntries=1;
                            answerPayload = currentQuestionId+"[#]"+currentNote+"[#]"+currentRating;
                        } else {
                            answerPayload+="[##]"+currentQuestionId+"[#]"+currentNote+"[#]"+currentRating;
                        }

                    }

                    // The dialog is shown before the task starts, and the task's onPostExecute
                    // dismisses it on every outcome.
                    progressDialog.show();
                    new SubmitFeedbackTask().execute("");
                } else {
                    APP.showMessageDialog(activity, 2, getString(R.string.next_mission_erros));
                }
            }
        });
    }

    /**
     * Loads on the first resume, and again only while no question is loaded, so ratings picked
     * before leaving the screen are kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Checked before showing the dialog, so a resume with questions already loaded neither
        // shows it nor sends a request.
        if (!questions.isEmpty()) return;
        progressDialog.show();
        new LoadFeedbackListTask().execute("");
    }

    /**
     * Binds one row per entry in questions. The option count for a row comes from that question's
     * optionsJson at bind time, not from a stored per-row list.
     */
    public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.FeedbackViewHolder> {
        /**
         * Both fields refer to the enclosing activity. The adapter itself is passed as the first
         * argument to each option listener.
         */
        public final EvaluationForm outer = EvaluationForm.this;
        public final EvaluationForm owner = EvaluationForm.this;

        @Override
        public FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ViewUtils.inflate(parent, R.layout.item_form_feedback, parent, false);
            return new FeedbackViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FeedbackViewHolder holder, final int position) {

            // The font is created from assets again on every bind.
            Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Poppins-Regular.ttf");

            holder.titleText.setText(questions.get(position).title);
            holder.titleText.setTypeface(font);
            // The question block is made visible on every bind, whatever a recycled holder had
            // before.
            holder.questionLayout.setVisibility(View.VISIBLE);

            // Cleared first so that choices holds only this position's options; leftovers from the
            // previous bind would shift the row counts below.
            choices.clear();
            try {
                currentIndex = position;
                // optionsJson has to parse as a JSON array whose elements are themselves arrays.
                currentDetails = new JSONArray(questions.get(position).optionsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (currentDetails.length()>0) {
                for (int i = 0; i < currentDetails.length(); i++) {
                    currentAnswers = null;
                    try {
                        // Each element is turned back into text and parsed again as its own array.
                        // An element that is not an array makes the parse throw, which is caught
                        // and printed.
                        String range = currentDetails.get(i).toString();
                        currentAnswers = new JSONArray(range);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    EvaluationAnswer answerModel = null;

                    try {
                        // Missing items become "". For example, the element ["a","b"] at position
                        // 0 gives EvaluationAnswer("a", "b", "", "0").
                        answerModel = new EvaluationAnswer(currentAnswers.length() > 0 ? currentAnswers.get(0).toString() : "",
                                currentAnswers.length() > 1 ? currentAnswers.get(1).toString() : "",
                                currentAnswers.length() > 2 ? currentAnswers.get(2).toString() : "",
                                String.valueOf(currentIndex));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    choices.add(answerModel);
                }
            }

            // Holders are recycled, so every branch sets all six option rows; the GONE from the
            // constructor cannot be relied on after the first bind. Zero or one choice shows as
            // many rows; six or more land in the last branch, which shows the first six.
            if (choices.size()==2) {
                holder.optionLayoutA.setVisibility(View.VISIBLE);
                holder.optionLayoutB.setVisibility(View.VISIBLE);
                holder.optionLayoutC.setVisibility(View.GONE);
                holder.optionLayoutD.setVisibility(View.GONE);
                holder.optionLayoutE.setVisibility(View.GONE);
                holder.optionLayoutF.setVisibility(View.GONE);
                holder.optionText1.setText(choices.get(0).text);
                holder.optionText2.setText(choices.get(1).text);
            } else if (choices.size()==3) {
                holder.optionLayoutA.setVisibility(View.VISIBLE);
                holder.optionLayoutB.setVisibility(View.VISIBLE);
                holder.optionLayoutC.setVisibility(View.VISIBLE);
                holder.optionLayoutD.setVisibility(View.GONE);
                holder.optionLayoutE.setVisibility(View.GONE);
                holder.optionLayoutF.setVisibility(View.GONE);
                holder.optionText1.setText(choices.get(0).text);
                holder.optionText2.setText(choices.get(1).text);
                holder.optionText3.setText(choices.get(2).text);
            } else if (choices.size()==4) {
                holder.optionLayoutA.setVisibility(View.VISIBLE);
                holder.optionLayoutB.setVisibility(View.VISIBLE);
                holder.optionLayoutC.setVisibility(View.VISIBLE);
                holder.optionLayoutD.setVisibility(View.VISIBLE);
                holder.optionLayoutE.setVisibility(View.GONE);
                holder.optionLayoutF.setVisibility(View.GONE);
                holder.optionText1.setText(choices.get(0).text);
                holder.optionText2.setText(choices.get(1).text);
                holder.optionText3.setText(choices.get(2).text);
                holder.optionText4.setText(choices.get(3).text);
            } else if (choices.size()==5) {
                holder.optionLayoutA.setVisibility(View.VISIBLE);
                holder.optionLayoutB.setVisibility(View.VISIBLE);
                holder.optionLayoutC.setVisibility(View.VISIBLE);
                holder.optionLayoutD.setVisibility(View.VISIBLE);
                holder.optionLayoutE.setVisibility(View.VISIBLE);
                holder.optionLayoutF.setVisibility(View.GONE);
                holder.optionText1.setText(choices.get(0).text);
                holder.optionText2.setText(choices.get(1).text);
                holder.optionText3.setText(choices.get(2).text);
                holder.optionText4.setText(choices.get(3).text);
                holder.optionText5.setText(choices.get(4).text);
            } else if (choices.size() < 2) {
                holder.optionLayoutA.setVisibility(choices.size() == 1 ? View.VISIBLE : View.GONE);
                holder.optionLayoutB.setVisibility(View.GONE);
                holder.optionLayoutC.setVisibility(View.GONE);
                holder.optionLayoutD.setVisibility(View.GONE);
                holder.optionLayoutE.setVisibility(View.GONE);
                holder.optionLayoutF.setVisibility(View.GONE);
                if (choices.size() == 1) holder.optionText1.setText(choices.get(0).text);
            } else {
                holder.optionLayoutA.setVisibility(View.VISIBLE);
                holder.optionLayoutB.setVisibility(View.VISIBLE);
                holder.optionLayoutC.setVisibility(View.VISIBLE);
                holder.optionLayoutD.setVisibility(View.VISIBLE);
                holder.optionLayoutE.setVisibility(View.VISIBLE);
                holder.optionLayoutF.setVisibility(View.VISIBLE);
                holder.optionText1.setText(choices.get(0).text);
                holder.optionText2.setText(choices.get(1).text);
                holder.optionText3.setText(choices.get(2).text);
                holder.optionText4.setText(choices.get(3).text);
                holder.optionText5.setText(choices.get(4).text);
                holder.optionText6.setText(choices.get(5).text);
            }

            // New listeners are made on every bind, so a recycled holder's listeners always carry
            // the position it currently shows.
            holder.optionLayoutA.setOnClickListener(new EvaluationChoiceOneListener(this,position, holder));
            holder.optionLayoutB.setOnClickListener(new EvaluationChoiceTwoListener(this,position, holder));
            holder.optionLayoutC.setOnClickListener(new EvaluationChoiceThreeListener(this, position, holder));
            holder.optionLayoutD.setOnClickListener(new EvaluationChoiceFourListener(this,position, holder));
            holder.optionLayoutE.setOnClickListener(new EvaluationPageFourClick(this,position, holder));
            holder.optionLayoutF.setOnClickListener(new EvaluationPageFiveClick(this,position, holder));

        }

        @Override
        public int getItemCount() {
            return questions.size();
        }

        /**
         * Holds the title, six option rows with their texts, six check layouts and the question
         * block for a single question row.
         */
        public class FeedbackViewHolder extends RecyclerView.ViewHolder {

            public TextView titleText;
            public TextView optionText1;
            public TextView optionText2;
            public TextView optionText3;
            public TextView optionText4;
            public TextView optionText5;
            public TextView optionText6;

            public LinearLayout optionLayoutA;
            public LinearLayout optionLayoutB;
            public LinearLayout optionLayoutC;
            public LinearLayout optionLayoutD;
            public LinearLayout optionLayoutE;
            public LinearLayout optionLayoutF;

            public LinearLayout checkLayout1;
            public LinearLayout checkLayout2;
            public LinearLayout checkLayout3;
            public LinearLayout checkLayout4;
            public LinearLayout checkLayout5;
            public LinearLayout checkLayout6;

            public LinearLayout questionLayout;

            /**
             * Looks each view up once by id. The constructor hides all six option rows;
             * onBindViewHolder sets them again on every bind.
             */
            public FeedbackViewHolder(View itemView) {
                super(itemView);
                LinearLayout mainLayout = (LinearLayout)itemView.findViewById(R.id.llRootButton);
                titleText = itemView.findViewById(R.id.tvTitle);
                LinearLayout textBox = itemView.findViewById(R.id.layText);
                LinearLayout rateBox = itemView.findViewById(R.id.layRate);
                questionLayout = itemView.findViewById(R.id.layQuestion);
                EditText myText = itemView.findViewById(R.id.editMyAnswer);
                MaterialRatingBar ratingBox = itemView.findViewById(R.id.rating_bar);

                optionLayoutA = itemView.findViewById(R.id.layA);
                optionLayoutB = itemView.findViewById(R.id.layB);
                optionLayoutC = itemView.findViewById(R.id.layC);
                optionLayoutD = itemView.findViewById(R.id.layD);
                optionLayoutE = itemView.findViewById(R.id.layE);
                optionLayoutF = itemView.findViewById(R.id.layF);

                optionText1 = itemView.findViewById(R.id.tvOption1);
                optionText2 = itemView.findViewById(R.id.tvOption2);
                optionText3 = itemView.findViewById(R.id.tvOption3);
                optionText4 = itemView.findViewById(R.id.tvOption4);
                optionText5 = itemView.findViewById(R.id.tvOption5);
                optionText6 = itemView.findViewById(R.id.tvOption6);

                checkLayout1 = itemView.findViewById(R.id.check1);
                checkLayout2 = itemView.findViewById(R.id.check2);
                checkLayout3 = itemView.findViewById(R.id.check3);
                checkLayout4 = itemView.findViewById(R.id.check4);
                checkLayout5 = itemView.findViewById(R.id.check5);
                checkLayout6 = itemView.findViewById(R.id.check6);

                optionLayoutA.setVisibility(View.GONE);
                optionLayoutB.setVisibility(View.GONE);
                optionLayoutC.setVisibility(View.GONE);
                optionLayoutD.setVisibility(View.GONE);
                optionLayoutE.setVisibility(View.GONE);
                optionLayoutF.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the question list for requestId and parses it off the UI thread. It returns "true"
     * or "false" to onPostExecute, which alone touches questions and the adapter.
     */
    public class LoadFeedbackListTask extends AsyncTask<String,String,String> {
        // Filled off the UI thread; onPostExecute moves it into questions.
        final ArrayList<EvaluationEntry> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {

            // If there is no session, the token falls back to "" and the user id to "0".
            ArrayList<Pair> p = new ArrayList<>();
            p.add(new Pair<>(APP.tokenParamName, APP.apiKey));
            p.add(new Pair<>("access_token", APP.session!=null?APP.session.getToken():""));
            p.add(new Pair<>("param1", APP.encrypt(APP.session!=null?APP.session.getId():"0")));
            p.add(new Pair<>("param2", APP.encrypt(requestId)));
            p.add(new Pair<>("param3", APP.encrypt(APP.languageCode)));
            p.add(new Pair<>("param4", APP.encrypt("A")));

            // A null reply or the literal "fail" skips parsing and yields "false".
            String results = ViewUtils.sendRequest(new StringBuilder(), "https://api.example/training/mobil/", "feedback/get_feedback_data_list.php", activity, p);

            if (results != null && !results.contentEquals("fail")) {
                try {
                    // A reply that is not a JSON object, or that has no "part1" array, throws here
                    // and ends with "false".
                    JSONObject object = new JSONObject(results);


                    // An error partway through returns "false" and questions keeps its rows.

                    feedbackItems = object.getJSONArray("part1");

                    // An empty list loads as a form without questions.
                    JSONArray testArray = feedbackItems.length() > 0 ? new JSONArray(feedbackItems.get(0).toString()) : null;

                    if (feedbackItems.length()>0) {
                        for (int i = 0; i < feedbackItems.length(); i++) {

                            JSONArray feedback = new JSONArray(feedbackItems.get(i).toString());

                            // Each "part1" entry is an array whose first three items fill the
                            // entry; the note starts empty and the rating "0" (unanswered).
                            EvaluationEntry feedbackModel = new EvaluationEntry(feedback.length() > 0 ? feedback.get(0).toString() : "",
                                    feedback.length() > 1 ? feedback.get(1).toString() : "",
                                    feedback.length() > 2 ? feedback.get(2).toString() : "",
                                    "",
                                    "0"
                            );

                            loaded.add(feedbackModel);

                        }
                    }

                    // Reached only after every element has parsed, so "true" means loaded holds
                    // the whole list.
                    return "true";

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before either branch, so it closes on failure as well.
            if (progressDialog != null)
                progressDialog.dismiss();

            if (result.contentEquals("true")) {
                // Clearing first makes questions equal to this response alone, with no rows
                // carried over from an earlier load.
                questions.clear();
                questions.addAll(loaded);
                // A full data-set refresh rebinds every row, and each bind parses that row's
                // options again.
                adapter.notifyDataSetChanged();

            } else {

                APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Sends answerPayload for requestId and reports the server's verdict. answerPayload must
     * already be built by the complete-layout handler before execute is called.
     */
    public class SubmitFeedbackTask extends AsyncTask<String,String,String> {
        public final EvaluationForm outer = EvaluationForm.this;

        @Override
        protected String doInBackground(String... params) {

            ArrayList<Pair> p = new ArrayList<>();
            p.add(new Pair<>(APP.tokenParamName, APP.apiKey));
            p.add(new Pair<>("access_token", APP.session!=null?APP.session.getToken():""));
            p.add(new Pair<>("param1", APP.encrypt(APP.session!=null?APP.session.getId():"0")));
            p.add(new Pair<>("param2", APP.encrypt(requestId)));
            p.add(new Pair<>("param3", APP.encrypt("")));
            // The payload built on the UI thread just before this task started, sent as one
            // encrypted value.
            p.add(new Pair<>("param4", APP.encrypt(answerPayload)));
            p.add(new Pair<>("param5", APP.encrypt("0")));
            p.add(new Pair<>("param6", APP.encrypt(APP.languageCode)));
            p.add(new Pair<>("param7", APP.encrypt("A")));


            String results = ViewUtils.sendRequest(new StringBuilder(), "https://api.example/training/mobil/", "feedback/send_feedback_questions_request.php", activity, p);

            if (results != null && !results.contentEquals("fail")) {
                try {
                    JSONObject object = new JSONObject(results);

                    // Both keys are required, because getString throws on a missing key and the
                    // task then returns "false".
                    resultCode = object.getString("part1");
                    resultMessage = object.getString("part2");

                    // "true" only means the reply parsed; whether the server accepted the answers
                    // is decided from resultCode in onPostExecute.
                    return "true";

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null)
                progressDialog.dismiss();

            if (result.contentEquals("true")) {
                // Only the exact string "OK" counts as success; any other code shows resultMessage
                // as an error.
                if (resultCode.contentEquals("OK")) {
                    APP.showMessageDialog(activity, 3, resultMessage);

                    // onPostExecute runs on the UI thread, so this Handler posts there and finish
                    // runs 2000 ms after the success dialog appears.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> finish(), 2000);

                } else {
                    APP.showMessageDialog(activity, 1, resultMessage);
                }
            } else {
                // Reached when the reply was null, "fail" or unparseable.
                APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }


}
