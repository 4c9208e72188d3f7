/*
 * Shows the apps list as a three-column grid loaded from the server. onCreate binds the views,
 * shows the loading dialog and starts LoadAppsTask, which posts the session and language off the
 * main thread and parses each entry into a StringQuintet. On the main thread the task replaces the
 * apps field and switches between trueLayout, which holds the grid, and falseLayout, the empty
 * state. A failed request shows an error dialog instead. AppsAdapter reads the apps field on every
 * call, so it follows each replacement.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.LoadingDialog;
import app.model.StringQuintet;
import app.main.base.ui.listeners.AppClickListener;
import common.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class OurMyApplication extends AppCompatActivity {
    public Activity activity;

    public LoadingDialog loadingDialog;

    //app list initialization
    public RecyclerView appsList;
    /**
     * Starts empty so the adapter reports zero items before the first load. LoadAppsTask later
     * replaces the whole list rather than refilling it.
     */
    public List<StringQuintet> apps = new ArrayList<>();
    public AppsAdapter appsAdapter;
    public JSONArray appsArray;
    //app list initialization end

    //page layout elements start
    public LinearLayout trueLayout, falseLayout, backLayout;
    //page layout elements end

    //title  elements start
    public MyTextView titleView;
    public String title;
    //title  elements end

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_my_application);
        activity = this;
        loadingDialog = new LoadingDialog(activity, true);

        //get title and define title control start
        title = getIntent().getStringExtra("title");
        backLayout = (LinearLayout) findViewById(R.id.layBack);
        trueLayout = (LinearLayout) findViewById(R.id.layTrue);
        falseLayout = (LinearLayout) findViewById(R.id.layFalse);

        appsList = (RecyclerView) findViewById(R.id.rvData);
        titleView = (MyTextView) findViewById(R.id.tvTitle);
        titleView.setText(title);
        //get title and define title control end

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appsAdapter = new AppsAdapter();
        appsList.setAdapter(appsAdapter);
        // Three items per row.
        appsList.setLayoutManager(new GridLayoutManager(this, 3));
        appsList.setNestedScrollingEnabled(false);
        loadingDialog.show();
        new OurMyApplication.LoadAppsTask().execute();
    }

    //apps
    public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {
        public final OurMyApplication outer = OurMyApplication.this;
        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, final int position) {

            holder.titleView.setText(apps.get(position).first);

            // The second value is passed as a URI string to the drawee view, which loads the image
            // from it.
            holder.image.setImageURI(apps.get(position).second);

            holder.rowLayout.setOnClickListener(new AppClickListener(this,position));

          // Rows whose third value is empty are hidden with GONE; for example, an entry
          // ["Name","uri",""] is hidden. rowLayout.GONE and VISIBLE are View's static constants
          // reached through the instance.
          boolean isEmpty=apps.get(position).third.contentEquals("");
            int visibility=holder.rowLayout.GONE;
            if(!isEmpty)
            {
                visibility=holder.rowLayout.VISIBLE;
            }


            // Visibility is set on every bind in both directions, so a recycled row hidden for one
            // item is shown again for the next.
            holder.rowLayout.setVisibility(visibility);
        }
        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_our_apps, parent, false);
            return new AppViewHolder(rowView);
        }

        public class AppViewHolder extends RecyclerView.ViewHolder {

            public MyTextView titleView;
            public LinearLayout rowLayout;
            public SimpleDraweeView image;


            public AppViewHolder(View rowView) {
                super(rowView);
                titleView = (MyTextView) rowView.findViewById(R.id.tvName);
                image = (SimpleDraweeView) rowView.findViewById(R.id.img);

                rowLayout = (LinearLayout) rowView.findViewById(R.id.layRow);

            }
        }

    }

    //get apps data list
    public class LoadAppsTask extends AsyncTask<String, String, String> {
        // Filled on the worker thread. A fresh list is assigned on each load, in onPostExecute;
        // the adapter reads the field, so it sees the new list after notifyDataSetChanged.
        public List<StringQuintet> loaded = new ArrayList<StringQuintet>();

        @Override
        public String doInBackground(String... params) {
            // Stays "false" on a null or "fail" reply or on any parse error. onPostExecute then
            // shows the error dialog and leaves both layouts as they were.
            String result = "false";
            String serverUrl = "https://api.example/TRAINING/mobil/";
            String action = "get_apps_data_list.php";


            List<Pair<String, String>> send_data = new ArrayList<Pair<String, String>>();
            send_data.add(new Pair(APP.tokenParamName, APP.apiKey));
            send_data.add(new Pair("access_token", APP.session != null ? APP.session.getToken() : ""));
            send_data.add(new Pair("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            send_data.add(new Pair("param2", APP.encrypt(APP.languageCode)));
            send_data.add(new Pair("param3", APP.encrypt("A")));

            // Blocking network call on the worker thread; a null reply or "fail" skips parsing.
            String jsonString = ViewUtils.sendRequest(new StringBuilder(), serverUrl, action, activity, send_data);

            // Parsing the fetched Json String
            if (jsonString != null && !jsonString.contentEquals("fail")) {
                try {
                    JSONObject json = new JSONObject(jsonString);

                    // throws when the response has no part1
                    json.getString("part1");
                    appsArray = json.getJSONArray("part1");
                    // An empty part1 array is a success too, and shows the empty layout.
                    if (appsArray.length() > 0) {
                        for (int i = 0; i < appsArray.length(); i++) {
                            // Each part1 entry is a JSON array of up to five values, and positions
                            // past its end become "". So ["a","b"] gives
                            // StringQuintet("a","b","","","").
                            JSONArray innerJson = new JSONArray(appsArray.get(i).toString());
                            StringQuintet app = new StringQuintet(
                                    innerJson.length() > 0 ? innerJson.get(0).toString() : "",
                                    innerJson.length() > 1 ? innerJson.get(1).toString() : "",
                                    innerJson.length() > 2 ? innerJson.get(2).toString() : "",
                                    innerJson.length() > 3 ? innerJson.get(3).toString() : "",
                                    innerJson.length() > 4 ? innerJson.get(4).toString() : ""
                            );

                            loaded.add(app);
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
        public void onPostExecute(String result) {
            // Closed before branching so the dialog goes away on both outcomes.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (result.contentEquals("true")) {
                apps = loaded;
                // With an empty list the adapter is not notified; the grid's container is hidden
                // and the empty-state layout is shown instead.
                if (apps.size() > 0) {
                    falseLayout.setVisibility(View.GONE);
                    trueLayout.setVisibility(View.VISIBLE);
                    appsAdapter.notifyDataSetChanged();
                } else {
                    falseLayout.setVisibility(View.VISIBLE);
                    trueLayout.setVisibility(View.GONE);
                }
            } else {
                APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
