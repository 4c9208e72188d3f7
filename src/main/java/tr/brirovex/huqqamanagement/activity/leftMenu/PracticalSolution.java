/*
 * Lists practical solutions loaded from the server, showing each entry's first value as a
 * clickable title. onCreate shows the empty-state falseLayout, binds the list and starts
 * LoadSolutionsTask, which posts the session and language off the main thread and parses each
 * entry into a StringPair. On the main thread the task refills solutions and switches to
 * trueLayout on success. On any failure, including an empty reply, it keeps falseLayout, and no
 * error dialog is shown. Clicks go to SolutionClickListener with the adapter and position.
 */
package tr.brirovex.huqqamanagement.activity.leftMenu;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.LoadingDialog;
import app.model.StringPair;
import app.main.base.ui.listeners.SolutionClickListener;
import common.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class PracticalSolution extends AppCompatActivity {
    public Activity activity;

    public LoadingDialog loadingDialog;
    public LinearLayout backLayout;

    //solutions list view start
    public RecyclerView listView;
    /**
     * Created once in onCreate; each load only clears and refills it, so the adapter keeps the
     * same list object.
     */
    public List<StringPair> solutions;
    public SolutionsAdapter adapter;
    public JSONArray solutionsArray;
    //solutions list view end

    //page title elements start
    public String title;
    public MyTextView titleView;
    //page title elements ends

    public LinearLayout trueLayout, falseLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practical_solution);
        activity = this;

        //page title elements start
        title = getIntent().getStringExtra("title");
        titleView = (MyTextView) findViewById(R.id.tvTitle);
        titleView.setText(title);
        //page title elements end
        trueLayout = (LinearLayout) findViewById(R.id.layTrue);
        falseLayout = (LinearLayout) findViewById(R.id.layFalse);
        // Starts in the empty state, so only falseLayout shows until a load succeeds.
        trueLayout.setVisibility(View.GONE);
        falseLayout.setVisibility(View.VISIBLE);

        //define control of activity-items start
        backLayout = (LinearLayout) findViewById(R.id.layBack);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //list of solutions initialization
        loadingDialog = new LoadingDialog(activity, true);
        listView = (RecyclerView) findViewById(R.id.list);
        solutions = new ArrayList<>();
        adapter = new SolutionsAdapter();
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setNestedScrollingEnabled(false);
        // onPostExecute dismisses the dialog on both outcomes.
        loadingDialog.show();
        new PracticalSolution.LoadSolutionsTask().execute();
        //list of solutions initialization ends
    }

    //get solution of solutions data
    public class LoadSolutionsTask extends AsyncTask<String, String, String> {
        // Filled on the worker thread and handed to solutions on the main thread.
        public List<StringPair> loaded = new ArrayList<>();

        @Override
        public String doInBackground(String... params) {
            // Only a non-empty part1 sets "true". An empty array, a null or "fail" reply, or a
            // parse error all leave "false".
            String result = "false";
            String serverUrl = "https://api.example/TRAINING/mobil/";
            String action = "get_practical_solution_data_list.php";


            // Request fields in order: the API key, the session token (empty without a session),
            // the encrypted user id or "0", the language, then the constant "A".
            List<Pair<String, String>> send_data = new ArrayList<Pair<String, String>>();
            send_data.add(new Pair(APP.tokenParamName, APP.apiKey));
            send_data.add(new Pair("access_token", APP.session != null ? APP.session.getToken() : ""));
            send_data.add(new Pair("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            send_data.add(new Pair("param2", APP.encrypt(APP.languageCode)));
            send_data.add(new Pair("param3", APP.encrypt("A")));

            String jsonString = ViewUtils.sendRequest(new StringBuilder(), serverUrl, action, activity, send_data);

            // Parsing the fetched Json String
            if (jsonString != null && !jsonString.contentEquals("fail")) {
                try {
                    JSONObject json = new JSONObject(jsonString);

                    // throws when the response has no part1
                    json.getString("part1");

                    // solutions changes only in onPostExecute, on success, so a failed reply keeps
                    // the previous list.
                    solutionsArray = json.getJSONArray("part1");
                    if (solutionsArray.length() > 0) {
                        for (int i = 0; i < solutionsArray.length(); i++) {
                            // Each entry is a JSON array, and up to three of its values are taken.
                            // Missing ones become "", so ["Title"] gives
                            // StringPair("Title","","").
                            JSONArray innerJson = new JSONArray(solutionsArray.get(i).toString());
                            StringPair solution = new StringPair(
                                    innerJson.length() > 0 ? innerJson.get(0).toString() : "",
                                    innerJson.length() > 1 ? innerJson.get(1).toString() : "",
                                    innerJson.length() > 2 ? innerJson.get(2).toString() : ""
                            );
                            loaded.add(solution);
                        }
                        result = "true";
                    }

                } catch (Exception e) {
                    // Errors are only logged; solutions keeps the previous list.
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // Refilling in place keeps the adapter's list object; the layouts are switched only
            // after the data is set and the adapter notified.
            if (result.contentEquals("true")) {
                solutions.clear();
                solutions.addAll(loaded);
                adapter.notifyDataSetChanged();
                trueLayout.setVisibility(View.VISIBLE);
                falseLayout.setVisibility(View.GONE);
            } else {
                // A failed load shows the empty state, and solutions keeps what it held before.
                trueLayout.setVisibility(View.GONE);
                falseLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //SolutionsAdapter class
    //holds list of solution
    public class SolutionsAdapter extends RecyclerView.Adapter<SolutionsAdapter.SolutionViewHolder> {
        /**
         * Exposes the enclosing activity to code that holds only the adapter, such as the click
         * listener built below.
         */
        public final PracticalSolution outer = PracticalSolution.this;


        @Override
        public int getItemCount() {
            return solutions.size();
        }

        @Override
        public void onBindViewHolder(SolutionViewHolder holder, final int position) {

            holder.titleView.setText(solutions.get(position).first);

            // A new listener is built on each bind, carrying the adapter and this row's position.
            holder.titleView.setOnClickListener(new SolutionClickListener(this, position));
        }

        @Override
        public SolutionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View layView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_practical_solution, parent, false);

            return new SolutionViewHolder(layView);
        }

        public class SolutionViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public SolutionViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
            }
        }
    }
}
