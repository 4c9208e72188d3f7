/*
 * Shows a list of report rows, each with three percentage pie charts. onCreate binds the views,
 * shows a loading dialog and starts LoadReportTask. That task posts the session credentials to the
 * report endpoint and parses each element of "part1" into a ReportItem in reports. onPostExecute
 * then shows either a ReportAdapter list or the empty layout. The adapter draws position 0 in one
 * layout with its own pies and colours, and every later position in a second layout with a
 * different set. Each rate string is turned into a rounded whole percentage, using the activity
 * fields taskRate, questionRate and generalRate as scratch space during each bind.
 */
package tr.brirovex.huqqamanagement.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import az.plainpie.PieView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.LoadingDialog;
import app.model.ReportItem;
import common.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class ReportActivity extends AppCompatActivity {
    /**
     * Scratch values overwritten on every onBindViewHolder call. They hold meaningful values only
     * within a single bind.
     */
    public String taskRate, questionRate, generalRate;
    public Activity activity;
    public MyTextView titleView;
    public String title;
    public JSONArray reportArray;
    public LinearLayout backLayout;
    public LoadingDialog loadingDialog;
    /**
     * Backing list for the adapter. doInBackground clears it and fills it directly while parsing.
     */
    public List<ReportItem> reports;
    public RecyclerView recyclerView;
    public LinearLayout dataLayout, emptyLayout;
    public ReportAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        activity = ReportActivity.this;
        title = getIntent().getStringExtra("title");
        loadingDialog = new LoadingDialog(activity, true);
        titleView = (MyTextView) findViewById(R.id.tvTitle);
        titleView.setText(title);
        backLayout = (LinearLayout) findViewById(R.id.layBack);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reports = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.rvData);
        dataLayout = (LinearLayout) findViewById(R.id.layTrue);
        emptyLayout = (LinearLayout) findViewById(R.id.layFalse);
        // The dialog is shown before the task starts and is dismissed first thing in
        // onPostExecute, whatever the result.
        loadingDialog.show();
        new LoadReportTask().execute(new String[0]);
    }

    /**
     * doInBackground returns "true" only after every element parsed. It returns "false" when the
     * request fails or any JSON access throws.
     */
    public class LoadReportTask extends AsyncTask {
        public LoadReportTask() {
            super();
        }

        @Override
        public Object doInBackground(Object[] params) {
            String result = "false";
            String response;
            ArrayList postDatas;
            (postDatas = new ArrayList()).add(new Pair(APP.tokenParamName, APP.apiKey));
            postDatas.add(new Pair("access_token", APP.session != null ? APP.session.getToken() : ""));
            postDatas.add(new Pair("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            postDatas.add(new Pair("param2", APP.encrypt(APP.languageCode)));
            postDatas.add(new Pair("param3", APP.encrypt("A")));
            StringBuilder builder = new StringBuilder();
            // A null response or the literal "fail" skips parsing and leaves the result at
            // "false".
            if ((response = ViewUtils.sendRequest(builder, "https://api.example/app/mobil/", "report/get_report_data_list.php", activity, postDatas)) != null && !response.contentEquals("fail")) {
                try {
                    JSONObject responseJSON = new JSONObject(response);
                    // Throws when "part1" is missing, sending control to the catch block with the
                    // result still "false".
                    responseJSON.getString("part1");
                    // Clearing before the parse makes a reload replace the rows rather than append
                    // to them. If an element later fails, the rows parsed before it remain in
                    // reports, but onPostExecute then shows the empty layout.
                    reports.clear();
                    reportArray = responseJSON.getJSONArray("part1");
                    if (reportArray.length() > 0) {
                        for (int i = 0; i < reportArray.length(); i++) {
                            // Each element must be an object containing all eight keys. getString
                            // throws on any missing key and fails the whole load. The rates are
                            // kept as strings here and converted only when bound.
                            JSONObject itemJSON = new JSONObject(reportArray.get(i).toString());
                            ReportItem item = new ReportItem(itemJSON.getString("title"),
                                    itemJSON.getString("title1"),
                                    itemJSON.getString("title2"),
                                    itemJSON.getString("title_task"),
                                    itemJSON.getString("task_rate"),
                                    itemJSON.getString("title_question"),
                                    itemJSON.getString("question_rate"),
                                    itemJSON.getString("general_rate"));
                            reports.add(item);
                        }
                    }
                    result = "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(Object object) {
            String result = (String) object;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Data is shown only when parsing succeeded and produced at least one row. An empty
            // result and a failure both show the empty layout with no message.
            if (result.contentEquals("true")) {
                if (reports.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    dataLayout.setVisibility(View.VISIBLE);
                    // A new adapter and layout manager are attached on every successful non-empty
                    // load.
                    adapter = new ReportAdapter();
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(ReportActivity.this));
                    adapter.notifyDataSetChanged();
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.GONE);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.GONE);
            }
        }
    }

    public class ReportAdapter extends RecyclerView.Adapter {
        /**
         * Holds the views of both row layouts. typeOneLayout is served by titleText through
         * fifthText and the three plain pies, and typeTwoLayout by the Label views and the Alt
         * pies.
         */
        public class ReportViewHolder extends RecyclerView.ViewHolder {
            public MyTextView titleText, secondText, thirdText, fourthText, fifthText, titleLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel;
            public LinearLayout typeOneLayout, typeTwoLayout;
            public PieView taskRatePie, questionRatePie, generalRatePie, taskRatePieAlt, questionRatePieAlt, generalRatePieAlt;

            /**
             * Pie ids ending 1, 2 and 3 map to task, question and general in the first layout. Ids
             * ending 11, 21 and 31 map to the same three rates in the second layout.
             */
            public ReportViewHolder(View itemView) {
                super(itemView);
                this.generalRatePie = (PieView) itemView.findViewById(R.id.animated_pie_view_3);
                this.questionRatePie = (PieView) itemView.findViewById(R.id.animated_pie_view_2);
                this.taskRatePie = (PieView) itemView.findViewById(R.id.animated_pie_view_1);
                this.titleText = (MyTextView) itemView.findViewById(R.id.tvTitle);
                this.secondText = (MyTextView) itemView.findViewById(R.id.tvTitle1);
                this.thirdText = (MyTextView) itemView.findViewById(R.id.tvTitle2);
                this.fourthText = (MyTextView) itemView.findViewById(R.id.tvTitle3);
                this.fifthText = (MyTextView) itemView.findViewById(R.id.tvTitle4);
                this.typeOneLayout = (LinearLayout) itemView.findViewById(R.id.layType1);
                this.typeTwoLayout = (LinearLayout) itemView.findViewById(R.id.layType2);
                this.generalRatePieAlt = (PieView) itemView.findViewById(R.id.animated_pie_view_31);
                this.questionRatePieAlt = (PieView) itemView.findViewById(R.id.animated_pie_view_21);
                this.taskRatePieAlt = (PieView) itemView.findViewById(R.id.animated_pie_view_11);
                this.titleLabel = (MyTextView) itemView.findViewById(R.id.tvTitle_);
                this.secondLabel = (MyTextView) itemView.findViewById(R.id.tvTitle11);
                this.thirdLabel = (MyTextView) itemView.findViewById(R.id.tvTitle21);
                this.fourthLabel = (MyTextView) itemView.findViewById(R.id.tvTitle31);
                this.fifthLabel = (MyTextView) itemView.findViewById(R.id.tvTitle41);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = ViewUtils.inflate(parent, R.layout.item_report, parent, false);
            return new ReportViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ReportViewHolder viewHolder = (ReportViewHolder) holder;
            // The first row uses the highlighted layout, the others the plain one
            if (position == 0) {
                // The other layout is hidden explicitly because a holder recycled from a later row
                // would otherwise still show typeTwoLayout.
                viewHolder.typeOneLayout.setVisibility(View.VISIBLE);
                viewHolder.typeTwoLayout.setVisibility(View.GONE);
                viewHolder.titleText.setText(reports.get(position).title);
                viewHolder.secondText.setText(reports.get(position).subtitle1);
                viewHolder.thirdText.setText(reports.get(position).subtitle2);
                viewHolder.fourthText.setText(reports.get(position).taskTitle);
                viewHolder.fifthText.setText(reports.get(position).questionTitle);
                // A non-empty rate is parsed as a float and rounded to the nearest whole number,
                // so "66.6" becomes 67 and then "67". Text that is not a number makes parseFloat
                // throw during the bind.
                String apptask = String.valueOf(reports.get(position).taskRate);
                if(apptask.contentEquals("")){
                    taskRate = "";
                }else{
                    int task = Math.round(Float.parseFloat(reports.get(position).taskRate));
                    taskRate = String.valueOf(task);
                }
                String appquestion = String.valueOf(reports.get(position).questionRate);
                if(appquestion.contentEquals("")){
                    questionRate = "";
                }else{
                    int question = Math.round(Float.parseFloat(reports.get(position).questionRate));
                    questionRate = String.valueOf(question);
                }
                String appgeneral = String.valueOf(reports.get(position).generalRate);
                if(appgeneral.contentEquals("")){
                    generalRate = "";
                }else{
                    int general = Math.round(Float.parseFloat(reports.get(position).generalRate));
                    generalRate = String.valueOf(general);
                }
                // An empty rate falls back to "0" here, so the parseFloat calls below never
                // receive "".
                if(taskRate.contentEquals("")){
                    taskRate = "0";
                }
                if(questionRate.contentEquals("")){
                    questionRate = "0";
                }
                if(generalRate.contentEquals("")){
                    generalRate = "0";
                }
                // The rounded strings are parsed back to floats for the pies. "67" becomes 67.0f
                // for setPercentage, while the string itself supplies the inner text "67 % ".
                float task = Float.parseFloat(taskRate);
                float question = Float.parseFloat(questionRate);
                float general = Float.parseFloat(generalRate);
                // First-row styling: orange percentage arc, kahve inner circle, white text, size 8
                // percentage text, and bej main background.
                viewHolder.taskRatePie.setPercentage(task);
                viewHolder.taskRatePie.setPercentageBackgroundColor(getApplicationContext().getResources().getColor(R.color.orange));
                viewHolder.taskRatePie.setInnerText(taskRate+" % ");
                viewHolder.taskRatePie.setInnerBackgroundColor(getApplicationContext().getResources().getColor(R.color.kahve));
                viewHolder.taskRatePie.setTextColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                viewHolder.taskRatePie.setPercentageTextSize(8);
                viewHolder.taskRatePie.setMainBackgroundColor(getApplicationContext().getResources().getColor(R.color.bej));
                viewHolder.questionRatePie.setPercentage(question);
                viewHolder.questionRatePie.setPercentageBackgroundColor(getApplicationContext().getResources().getColor(R.color.orange));
                viewHolder.questionRatePie.setInnerText(questionRate+" % ");
                viewHolder.questionRatePie.setInnerBackgroundColor(getApplicationContext().getResources().getColor(R.color.kahve));
                viewHolder.questionRatePie.setTextColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                viewHolder.questionRatePie.setPercentageTextSize(8);
                viewHolder.questionRatePie.setMainBackgroundColor(getApplicationContext().getResources().getColor(R.color.bej));
                viewHolder.generalRatePie.setPercentage(general);
                viewHolder.generalRatePie.setPercentageBackgroundColor(getApplicationContext().getResources().getColor(R.color.orange));
                viewHolder.generalRatePie.setInnerText(generalRate+" % ");
                viewHolder.generalRatePie.setInnerBackgroundColor(getApplicationContext().getResources().getColor(R.color.kahve));
                viewHolder.generalRatePie.setTextColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                viewHolder.generalRatePie.setPercentageTextSize(8);
                viewHolder.generalRatePie.setMainBackgroundColor(getApplicationContext().getResources().getColor(R.color.bej));
            } else {
                // Every position after the first swaps the visibility of the two layouts and fills
                // the Label views and Alt pies instead.
                viewHolder.typeOneLayout.setVisibility(View.GONE);
                viewHolder.typeTwoLayout.setVisibility(View.VISIBLE);
                viewHolder.titleLabel.setText(reports.get(position).title);
                viewHolder.secondLabel.setText(reports.get(position).subtitle1);
                viewHolder.thirdLabel.setText(reports.get(position).subtitle2);
                viewHolder.fourthLabel.setText(reports.get(position).taskTitle);
                viewHolder.fifthLabel.setText(reports.get(position).questionTitle);
                // Same rounding and empty-to-"0" fallback as in the first-row branch, applied to
                // this row's item.
                String apptask = String.valueOf(reports.get(position).taskRate);
                if(apptask.contentEquals("")){
                    taskRate = "";
                }else{
                    int task = Math.round(Float.parseFloat(reports.get(position).taskRate));
                    taskRate = String.valueOf(task);
                }
                String appquestion = String.valueOf(reports.get(position).questionRate);
                if(appquestion.contentEquals("")){
                    questionRate = "";
                }else{
                    int question = Math.round(Float.parseFloat(reports.get(position).questionRate));
                    questionRate = String.valueOf(question);
                }
                String appgeneral = String.valueOf(reports.get(position).generalRate);
                if(appgeneral.contentEquals("")){
                    generalRate = "";
                }else{
                    int general = Math.round(Float.parseFloat(reports.get(position).generalRate));
                    generalRate = String.valueOf(general);
                }
                if(taskRate.contentEquals("")){
                    taskRate = "0";
                }
                if(questionRate.contentEquals("")){
                    questionRate = "0";
                }
                if(generalRate.contentEquals("")){
                    generalRate = "0";
                }
                float task = Float.parseFloat(taskRate);
                float question = Float.parseFloat(questionRate);
                float general = Float.parseFloat(generalRate);
                // Second-layout styling: orange arc, bej inner circle, black text and size 8 text.
                // No main background colour is set in this branch.
                viewHolder.taskRatePieAlt.setPercentage(task);
                viewHolder.taskRatePieAlt.setPercentageBackgroundColor(getApplicationContext().getResources().getColor(R.color.orange));
                viewHolder.taskRatePieAlt.setInnerText(taskRate+" % ");
                viewHolder.taskRatePieAlt.setInnerBackgroundColor(getApplicationContext().getResources().getColor(R.color.bej));
                viewHolder.taskRatePieAlt.setTextColor(getApplicationContext().getResources().getColor(R.color.colorBlack));
                viewHolder.taskRatePieAlt.setPercentageTextSize(8);
                viewHolder.questionRatePieAlt.setPercentage(question);
                viewHolder.questionRatePieAlt.setPercentageBackgroundColor(getApplicationContext().getResources().getColor(R.color.orange));
                viewHolder.questionRatePieAlt.setInnerText(questionRate+" % ");
                viewHolder.questionRatePieAlt.setInnerBackgroundColor(getApplicationContext().getResources().getColor(R.color.bej));
                viewHolder.questionRatePieAlt.setTextColor(getApplicationContext().getResources().getColor(R.color.colorBlack));
                viewHolder.questionRatePieAlt.setPercentageTextSize(8);
                viewHolder.generalRatePieAlt.setPercentage(general);
                viewHolder.generalRatePieAlt.setPercentageBackgroundColor(getApplicationContext().getResources().getColor(R.color.orange));
                viewHolder.generalRatePieAlt.setInnerText(generalRate+" % ");
                viewHolder.generalRatePieAlt.setInnerBackgroundColor(getApplicationContext().getResources().getColor(R.color.bej));
                viewHolder.generalRatePieAlt.setTextColor(getApplicationContext().getResources().getColor(R.color.colorBlack));
                viewHolder.generalRatePieAlt.setPercentageTextSize(8);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until a load has put rows into reports.
            return reports.size();
        }
    }
}
