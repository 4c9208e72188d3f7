/*
 * Shows the user's period history as a list loaded once from the server. onCreate binds the views,
 * attaches an empty HistoryAdapter and starts LoadHistoryTask behind a loading dialog. The task
 * posts the session and language and turns each part1 row into a PeriodItem on the worker thread.
 * In onPostExecute it swaps that list into periods and refreshes the adapter, which reads periods
 * directly. trueLayout holds the list and falseLayout the empty or failed state, and exactly one
 * of them is made visible when the load ends.
 */
package tr.brirovex.huqqamanagement.activity.leftMenu;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.leftmenu.PeriodRowClickListener;
import app.model.PeriodItem;
import app.dialogs.LoadingDialog;
import common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class HistoryPeriodActivity extends AppCompatActivity {

    public Activity activity;

    public RecyclerView recyclerView;
    public HistoryAdapter adapter;
    public LoadingDialog progressDialog;
    /**
     * trueLayout and falseLayout are toggled only by LoadHistoryTask; until it finishes, their
     * visibility comes from the layout file.
     */
    public LinearLayout backLayout, trueLayout, falseLayout;
    public MyTextView titleView;

    /**
     * Replaced in onPostExecute by the list LoadHistoryTask loaded. The adapter reads this field
     * directly.
     */
    public List<PeriodItem> periods = new ArrayList<>();
    public JSONArray periodData;

    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_period);


        //prepare values
        activity = this;
        progressDialog = new LoadingDialog(activity, true);
        title      = getIntent().getStringExtra("title");

        //read values
        backLayout  = (LinearLayout)findViewById(R.id.layBack);
        trueLayout  = (LinearLayout)findViewById(R.id.layTrue);
        falseLayout = (LinearLayout)findViewById(R.id.layFalse);
        recyclerView= (RecyclerView)findViewById(R.id.rvData);
        titleView   = (MyTextView)findViewById(R.id.tvTitle);

        //initialize layout
        titleView.setText(title);

        //bind events
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //load list
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Attached before any data arrives, so the adapter first reports zero rows until the load
        // swaps periods in.
        recyclerView.setNestedScrollingEnabled(false);


        progressDialog.show();
        // Runs once per onCreate; this screen has no reload on resume.
        new HistoryPeriodActivity.LoadHistoryTask().execute();
    }

    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        /**
         * Exposes the enclosing activity from an adapter reference; onBindViewHolder passes the
         * adapter itself to PeriodRowClickListener.
         */
        public final HistoryPeriodActivity outer = HistoryPeriodActivity.this;

        public class HistoryViewHolder extends RecyclerView.ViewHolder {

            public MyTextView titleView, dateView, detailView;
            public LinearLayout status1Layout, status2Layout, rowLayout;

            public HistoryViewHolder(View view) {
                super(view);

                titleView = (MyTextView)view.findViewById(R.id.tvTitle);
                dateView = (MyTextView)view.findViewById(R.id.tvDate);
                detailView = (MyTextView)view.findViewById(R.id.tvDetail);

                status1Layout = (LinearLayout)view.findViewById(R.id.layStatus1);
                status2Layout = (LinearLayout)view.findViewById(R.id.layStatus2);

                rowLayout = (LinearLayout)view.findViewById(R.id.layRow);
            }
        }

        @Override
        public int getItemCount() {
            return periods.size();
        }
        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {

            holder.titleView.setText(periods.get(position).title);
            holder.dateView.setText(periods.get(position).date);
            holder.detailView.setText(periods.get(position).detail);

            // Only the exact status "1" shows the first status layout. Any other value, including
            // a missing one that became an empty string, shows the second.
            if (periods.get(position).status.contentEquals("1"))
            {
                holder.status1Layout.setVisibility(View.VISIBLE);
                holder.status2Layout.setVisibility(View.GONE);
            }
            else
            {
                holder.status2Layout.setVisibility(View.VISIBLE);
                holder.status1Layout.setVisibility(View.GONE);
            }

            // A new listener is made on each bind with the current position, so a recycled row
            // never keeps an old position.
            holder.rowLayout.setOnClickListener(new PeriodRowClickListener(this, position));
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = ViewUtils.inflate(
                    parent,
                    R.layout.lay_history_period,
                    parent,
                    false);

            return new HistoryViewHolder(itemView);
        }

    }
    public class LoadHistoryTask extends AsyncTask<String, Long, Object> {
        // A fresh list on each run, filled on the worker thread, so rows from an earlier load
        // never remain.
        public List<PeriodItem> loaded = new ArrayList<>();

        @Override
        protected Object doInBackground(String... texts)
        {
            String result = "false";

            ArrayList<Pair<String, String>> paramList =
                    new ArrayList<Pair<String, String>>();

            paramList.add(new Pair<String, String>(
                    APP.tokenParamName,
                    APP.apiKey));

            paramList.add(new Pair<String, String>(
                    "access_token",
                    (APP.session != null) ? APP.session.getToken() : ""));

            paramList.add(new Pair<String, String>(
                    "param1",
                    APP.encrypt((APP.session != null) ? APP.session.getId() : "0")));

            paramList.add(new Pair<String, String>(
                    "param2",
                    APP.encrypt(APP.languageCode)));

            paramList.add(new Pair<String, String>(
                    "param3",
                    APP.encrypt("A")));

            String response = ViewUtils.sendRequest(
                    new StringBuilder(),
                    "https://api.client.example/TRAINING/mobil/",
                    "get_period_history_data_list.php",
                    activity,
                    paramList);

            if ((response != null) && (response.contentEquals("fail") == false))
            {
                try
                {
                    JSONObject json_object  = new JSONObject(response);

                    json_object.getString("part1");

                    periodData = json_object.getJSONArray("part1");

                    if (periodData.length() > 0)
                    {

                        for (int i = 0; i < periodData.length(); i++)
                        {
                            JSONArray menu_array = new JSONArray(periodData.get(i).toString());
                            // Takes up to six values per row, in the order of the server's array.
                            // Positions past the row's length become empty strings, and a
                            // non-array element throws and fails the whole load.
                            PeriodItem period = new PeriodItem(

                                    menu_array.length() > 0 ? menu_array.get(0).toString() : "",
                                    menu_array.length() > 1 ? menu_array.get(1).toString() : "",
                                    menu_array.length() > 2 ? menu_array.get(2).toString() : "",
                                    menu_array.length() > 3 ? menu_array.get(3).toString() : "",
                                    menu_array.length() > 4 ? menu_array.get(4).toString() : "",
                                    menu_array.length() > 5 ? menu_array.get(5).toString() : ""
                            );

                            loaded.add(period);
                        }

                        // Set only when part1 has at least one row, so an empty history is shown
                        // the same way as a failure.
                        result = "true";
                    }
                }
                catch (Exception e) {e.printStackTrace();}
            }

            return result;
        }
        @Override
        protected void onPostExecute(Object object)
        {
            String result = (String)object;

            if(progressDialog != null) progressDialog.dismiss();

            // The size check repeats what "true" already implies. The list is swapped in by
            // reference on the main thread before notifying.
            if (result.contentEquals("true") && (loaded.size() > 0)) {
                periods = loaded;

                falseLayout.setVisibility(View.GONE);
                trueLayout.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();
            }
            else {
                falseLayout.setVisibility(View.VISIBLE);
                trueLayout.setVisibility(View.GONE);
            }

        }
    }
}
