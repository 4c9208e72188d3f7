/*
 * Lists the missions for one date. onCreate reads the date from the launching intent and attaches
 * an initially empty list to the RecyclerView. Every onResume shows the progress dialog and starts
 * LoadMissionsTask, which requests that date's missions in the background and parses each row of
 * part1 into a MissionItem. onPostExecute then replaces the shared missions list on the UI thread,
 * notifies MissionAdapter and switches between the content layout and the empty layout. Each row
 * binds six MissionItem fields and passes its clicks to MissionItemClickListener together with the
 * adapter and the row position.
 */
package tr.brirovex.huqqamanagement.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.LoadingDialog;
import app.listeners.MissionItemClickListener;
import app.model.MissionItem;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class SelectMission extends AppCompatActivity
{
    public Activity activity;

    /**
     * Read by MissionAdapter and only replaced inside onPostExecute on the UI thread, so the
     * adapter never sees the list while it is being filled.
     */
    public List<MissionItem> missions;
    public LoadingDialog progressDialog;

    public MissionAdapter adapter;
    public RecyclerView missionList;
    public LinearLayout contentLayout;
    public LinearLayout emptyLayout;
    public LinearLayout backLayout;
    /**
     * Holds the last part1 array received; it is assigned on the background thread.
     */
    public JSONArray missionsArray;
    /**
     * The date from the launching intent, sent encrypted as param2.
     */
    public String selectedDate;

    public class MissionAdapter extends RecyclerView.Adapter {
        public final SelectMission outer = SelectMission.this;

        @Override
        public int getItemCount() {
            // The row count follows the missions list, which is empty until the first load
            // finishes.
            return missions.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MissionAdapter.MissionViewHolder recyclerViewHolder = (MissionAdapter.MissionViewHolder) holder;

            recyclerViewHolder.titleView.setText(missions.get(position).title);

            // The image URL string is handed to the SimpleDraweeView, which loads it.
            recyclerViewHolder.imageView.setImageURI(missions.get(position).imageUrl);

            recyclerViewHolder.typeView.setText(missions.get(position).type);

            recyclerViewHolder.dateView.setText(missions.get(position).date);

            recyclerViewHolder.timeView.setText(missions.get(position).time);

            recyclerViewHolder.pointView.setText(missions.get(position).point);


            // A new listener is made on every bind and carries this adapter and the bound
            // position; because holders are reused, each rebind replaces the previous listener.
            recyclerViewHolder.rootButton.setOnClickListener(new MissionItemClickListener(this, position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches row views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_mission, parent, false);
            MissionAdapter.MissionViewHolder recyclerViewHolder = new MissionAdapter.MissionViewHolder(view);
            return recyclerViewHolder;
        }

        public class MissionViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout rootButton;
            public TextView titleView,typeView;
            public SimpleDraweeView imageView;
            public AppCompatTextView dateView, timeView, pointView;

            /**
             * Views are looked up once per holder, so binding a row needs no findViewById calls.
             */
            public MissionViewHolder(View view) {
                super(view);
                rootButton = view.findViewById(R.id.llRootButton);
                titleView = view.findViewById(R.id.tvTitle);
                typeView = view.findViewById(R.id.tvType);
                dateView = view.findViewById(R.id.tvDate);
                timeView = view.findViewById(R.id.tvTime);
                pointView = view.findViewById(R.id.tvPoint);
                imageView = view.findViewById(R.id.img);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mission);

        this.activity = this;

        this.selectedDate = getIntent().getStringExtra("date");

        this.progressDialog = new LoadingDialog(this.activity, true);

        MyTextView titleTextView = findViewById(R.id.tvTitle);

        this.backLayout = findViewById(R.id.layBack);

        this.missionList = findViewById(R.id.rvData);
        this.contentLayout = findViewById(R.id.layTrue);
        this.emptyLayout = findViewById(R.id.layFalse);

        this.missions = new ArrayList<>();

        this.adapter = new MissionAdapter();
        this.missionList.setAdapter(adapter);
        this.missionList.setLayoutManager(new LinearLayoutManager(this));


        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        // Loading here rather than in onCreate refreshes the list each time the activity returns
        // to the foreground.
        super.onResume();
        this.progressDialog.show();
        new LoadMissionsTask().execute();
    }

    public class LoadMissionsTask extends AsyncTask {
        // Filled off the UI thread; onPostExecute moves it into missions.
        final List<MissionItem> loaded = new ArrayList<>();

        @Override
        public Object doInBackground(Object[] objects) {

            String returnValue = "false";


            // Without a session, the token is empty and the user id sent is the encrypted "0"; the
            // date, the language code and "A" are encrypted as well.
            ArrayList<Pair<String, String>> kvp = new ArrayList<>();
            kvp.add(new Pair<String, String>("access_token", APP.session != null ? APP.session.getToken() : ""));
            kvp.add(new Pair<String, String>(APP.tokenParamName, APP.apiKey));
            kvp.add(new Pair<String, String>("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            kvp.add(new Pair<String, String>("param2", APP.encrypt(selectedDate)));
            kvp.add(new Pair<String, String>("param3", APP.encrypt(APP.languageCode)));
            kvp.add(new Pair<String, String>("param4", APP.encrypt("A")));


            StringBuilder urlBuilder = new StringBuilder();
            final String response = ViewUtils.sendRequest(urlBuilder, "https://backoffice.example/training/mobil/",
                    "get_selected_date_missions_data_list.php", activity, kvp);
            if (response != null && !response.contentEquals("fail")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // a response without part1 counts as a failure
                    jsonObject.getString("part1");
                    // A reply without part1 throws first and leaves an empty list.
                    missionsArray = jsonObject.getJSONArray("part1");
                    // An empty part1 array leaves returnValue "false", so a date with no missions
                    // shows the empty layout.
                    if(missionsArray.length() > 0){

                        for (int i = 0; i < missionsArray.length(); i++){
                            // Each element is re-parsed from its string form into a JSONArray; an
                            // element that is not an array throws, ends the loop and keeps the
                            // rows already added.
                            JSONArray mission = new JSONArray (missionsArray.get(i).toString());
                            // Positions 0 to 9 map in order to the constructor arguments, and
                            // missing trailing positions become empty strings; for example, a row
                            // with 3 entries yields three values and seven empty strings.
                            MissionItem missionItem = new MissionItem(
                                    mission.length() > 0 ? mission.get(0).toString() : "",
                                    mission.length() > 1 ? mission.get(1).toString() : "",
                                    mission.length() > 2 ? mission.get(2).toString() : "",
                                    mission.length() > 3 ? mission.get(3).toString() : "",
                                    mission.length() > 4 ? mission.get(4).toString() : "",
                                    mission.length() > 5 ? mission.get(5).toString() : "",
                                    mission.length() > 6 ? mission.get(6).toString() : "",
                                    mission.length() > 7 ? mission.get(7).toString() : "",
                                    mission.length() > 8 ? mission.get(8).toString() : "",
                                    mission.length() > 9 ? mission.get(9).toString() : "");
                            loaded.add(missionItem);
                        }
                        returnValue = "true";
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return returnValue;
        }

        @Override
        public void onPostExecute(Object o) {
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            // The list is replaced after the progress dialog is dismissed. On failure, rows parsed
            // before an exception are still copied, but the content layout is hidden.
            missions.clear();
            missions.addAll(loaded);
            String returnValue = (String) o;
            if (returnValue.contentEquals("true")) {
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // The adapter is notified in both branches, so the RecyclerView always matches the
                // replaced list.
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
                emptyLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        }
    }
}
