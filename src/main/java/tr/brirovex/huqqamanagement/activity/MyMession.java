/*
 * Lists the user's missions under two tabs. Each tab click, and every onResume, shows the loading
 * dialog and runs MissionListTask, which sends selectedTab as an encrypted parameter. Off the UI
 * thread, the task parses the response's "part1" array into MissionItem rows held in its own list.
 * onPostExecute then replaces the shared missions list with those rows, notifies MissionAdapter,
 * and switches between the true and false layouts. MissionAdapter binds each item to an
 * item_my_mission row and gives the row a MissionOpenListener that carries the adapter and the
 * position.
 */
package tr.brirovex.huqqamanagement.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import app.listeners.MissionOpenListener;
import app.model.MissionItem;
import common.util.ViewUtils;
import app.dialogs.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class MyMession extends AppCompatActivity {
    // "0" selects the first tab, "1" the second
    public String selectedTab = "0";
    public Activity activity;
    public String title;
    public LoadingDialog progressDialog;
    public MyTextView titleView;
    public RecyclerView missionList;
    /**
     * Holds the last parsed "part1" array; each task overwrites it from its background thread.
     */
    public JSONArray missionArray;
    /**
     * step1 and step2 are the tab buttons, show1 and show2 are their indicators, and trueLayout
     * and falseLayout switch between the list and the no-data view.
     */
    public LinearLayout backLayout, step1Layout, step2Layout, show1Layout, show2Layout, trueLayout, falseLayout;
    public TextView step1Text, step2Text;

    /**
     * Shared by the adapter and the task. Only onPostExecute changes it, on the UI thread, right
     * before notifyDataSetChanged, so the adapter never sees the task's list while it is still
     * being filled.
     */
    public List<MissionItem> missions;
    public MissionAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mession);

        activity = this;
        title = getIntent().getStringExtra("title");

        // Created once and reused for every load: shown before each task starts and dismissed in
        // that task's onPostExecute.
        progressDialog = new LoadingDialog(activity, true);

        titleView = (MyTextView) findViewById(R.id.tvTitle);
        titleView.setText(title);

        backLayout = (LinearLayout) findViewById(R.id.layBack);
        step1Layout = (LinearLayout) findViewById(R.id.step1);
        step2Layout = (LinearLayout) findViewById(R.id.step2);
        show1Layout = (LinearLayout) findViewById(R.id.show1);
        show2Layout = (LinearLayout) findViewById(R.id.show2);
        step1Text = (TextView) findViewById(R.id.tvStep1);
        step2Text = (TextView) findViewById(R.id.tvStep2);
        missionList = (RecyclerView) findViewById(R.id.rvData);
        trueLayout = (LinearLayout) findViewById(R.id.layTrue);
        falseLayout = (LinearLayout) findViewById(R.id.layFalse);

        missions = new ArrayList<>();
        adapter = new MissionAdapter();
        // The adapter reads missions directly, so the list must exist before the RecyclerView
        // first asks for its item count.
        missionList.setAdapter(adapter);
        missionList.setLayoutManager(new LinearLayoutManager(this));

        // The first tab shows its own indicator, colours its label orange and the other label
        // kahve, sets selectedTab to "0" and reloads the list.
        step1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show1Layout.setVisibility(View.VISIBLE);
                show2Layout.setVisibility(View.GONE);
                step1Text.setTextColor(getResources().getColor(R.color.orange));
                step2Text.setTextColor(getResources().getColor(R.color.kahve));
                selectedTab = "0";

                progressDialog.show();
                new MissionListTask().execute();
            }
        });

        // Mirrors the first tab with the states swapped, and sets selectedTab to "1" before
        // reloading.
        step2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show1Layout.setVisibility(View.GONE);
                show2Layout.setVisibility(View.VISIBLE);
                step1Text.setTextColor(getResources().getColor(R.color.kahve));
                step2Text.setTextColor(getResources().getColor(R.color.orange));
                selectedTab = "1";

                progressDialog.show();
                new MissionListTask().execute();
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
    public void onResume() {
        super.onResume();

        // onResume also follows onCreate directly, so the initial load starts here, and the
        // current tab is reloaded whenever the screen returns to the foreground.
        progressDialog.show();
        new MissionListTask().execute();
    }

    public class MissionAdapter extends RecyclerView.Adapter {
        public final MyMession outer = MyMession.this;

        @Override
        public MissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ViewUtils.inflate(parent, R.layout.item_my_mission, parent, false);
            return new MissionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MissionViewHolder holder = (MissionViewHolder) viewHolder;
            // Every text field and the image URI come from the MissionItem at this position; the
            // SimpleDraweeView loads the image from that URI.
            holder.titleText.setText(missions.get(position).title);
            holder.image.setImageURI(missions.get(position).imageUrl);
            holder.typeText.setText(missions.get(position).type);
            holder.dateText.setText(missions.get(position).date);
            holder.timeText.setText(missions.get(position).time);
            holder.pointText.setText(missions.get(position).point);

            // A new listener is attached on every bind, so a recycled row always carries its
            // current position.
            holder.itemRoot.setOnClickListener(new MissionOpenListener(this, position));
        }

        @Override
        public int getItemCount() {
            // Zero until a task has delivered rows, which leaves the list empty on first display.
            return missions.size();
        }

        public class MissionViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout itemRoot;
            public TextView typeText;
            public AppCompatTextView dateText, timeText, pointText;
            public TextView titleText;
            public SimpleDraweeView image;

            public MissionViewHolder(View itemView) {
                super(itemView);
                // The casts assume the view types used in item_my_mission, and each id must exist
                // in that layout.
                itemRoot = (LinearLayout) itemView.findViewById(R.id.llRootButton);
                titleText = (TextView) itemView.findViewById(R.id.tvTitle);
                typeText = (TextView) itemView.findViewById(R.id.tvType);
                dateText = (AppCompatTextView) itemView.findViewById(R.id.tvDate);
                timeText = (AppCompatTextView) itemView.findViewById(R.id.tvTime);
                pointText = (AppCompatTextView) itemView.findViewById(R.id.tvPoint);
                image = (SimpleDraweeView) itemView.findViewById(R.id.img);
            }
        }
    }

    public class MissionListTask extends AsyncTask<String, Object, Object> {
        // Filled off the UI thread; onPostExecute moves it into missions.
        final List<MissionItem> loaded = new ArrayList<>();

        @Override
        public Object doInBackground(String... strs) {
            final List<Pair<String, String>> request = new ArrayList<>();
            // Carries the same fields as the detail request in a different order; the tab index
            // goes in param2 where the detail request has the mission id.
            request.add(new Pair<String, String>("access_token", APP.session != null ? APP.session.getToken() : ""));
            request.add(new Pair<String, String>(APP.tokenParamName, APP.apiKey));
            request.add(new Pair<String, String>("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            request.add(new Pair<String, String>("param2", APP.encrypt(selectedTab)));
            request.add(new Pair<String, String>("param3", APP.encrypt(APP.languageCode)));
            request.add(new Pair<String, String>("param4", APP.encrypt("A")));

            StringBuilder builder = new StringBuilder();
            String resultStr = ViewUtils.sendRequest(builder, "https://portal.example/api/mobil/", "get_missions_data_list.php", activity, request);

            // A null result and "fail" are both treated as a failed request and reported as
            // "false".
            if(resultStr == null || resultStr.contentEquals("fail")) {
                return "false";
            }

            try {
                JSONObject object = new JSONObject(resultStr);
                // Both keys must be present, or getString throws into the catch; "part1" is then
                // read again below as the array of rows.
                String message = object.getString("part1");
                String data = object.getString("part2");

                // A throw part-way leaves only the rows parsed so far, and an empty array leaves
                // the list empty.
                missionArray = object.getJSONArray("part1");

                if(missionArray.length() > 0)
                {
                    for (int i = 0; i < missionArray.length(); i++)
                    {
                        // Each element is reparsed from its string form as a JSON array, and
                        // positions 0 to 9 become the ten constructor arguments in order, with ""
                        // for any missing position. For example, the row ["12","Title"] yields
                        // "12", "Title" and eight empty strings.
                        JSONArray array = new JSONArray(missionArray.get(i).toString());

                        MissionItem item = new MissionItem(array.length() > 0 ? array.get(0).toString() : "",
                                array.length() > 1 ? array.get(1).toString() : "",
                                array.length() > 2 ? array.get(2).toString() : "",
                                array.length() > 3 ? array.get(3).toString() : "",
                                array.length() > 4 ? array.get(4).toString() : "",
                                array.length() > 5 ? array.get(5).toString() : "",
                                array.length() > 6 ? array.get(6).toString() : "",
                                array.length() > 7 ? array.get(7).toString() : "",
                                array.length() > 8 ? array.get(8).toString() : "",
                                array.length() > 9 ? array.get(9).toString() : "");
                        loaded.add(item);
                    }
                }
                else
                {
                    // An empty array is reported as "false", so the no-data layout appears.
                    return "false";
                }

            } catch (Exception err) {
                err.printStackTrace();
                return "false";
            }
            return "true";
        }

        @Override
        public void onPostExecute(Object result) {
            if(progressDialog != null)progressDialog.dismiss();
            // Runs on both outcomes: the list takes whatever rows were loaded, so a failure clears
            // the previous list except for any rows parsed before an exception.
            missions.clear();
            missions.addAll(loaded);
            // On "true" the list layout is shown. Both branches call notifyDataSetChanged, so the
            // RecyclerView matches the list that was just replaced.
            if(result.toString().contentEquals("true"))
            {
                falseLayout.setVisibility(View.GONE);
                trueLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
            else
            {
                adapter.notifyDataSetChanged();
                falseLayout.setVisibility(View.VISIBLE);
                trueLayout.setVisibility(View.GONE);
            }
        }
    }
}
