/*
 * Shows the user's notification options as a list with an on/off icon per row, loaded from the
 * server. onCreate binds the views, shows the loading dialog and starts LoadOptionsTask. That task
 * posts the session and language off the main thread, then on the main thread swaps the parsed
 * options into items and refreshes the adapter. SaveOptionTask posts settingKey and settingValue,
 * and on success reloads the whole list so the icons match the server. Both tasks share
 * loadingDialog, activity and the adapter's items list, and either one shows an error dialog when
 * its request or parse fails.
 */
package tr.brirovex.huqqamanagement.activity.leftMenu;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.LoadingDialog;
import app.main.base.model.NotificationOption;
import app.main.base.ui.listeners.NotificationClickListener;
import common.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class NotificationSetting extends AppCompatActivity {
    /**
     * Held so the async tasks and ViewUtils.sendRequest can reach the activity as a Context; it is
     * set in onCreate before any task starts.
     */
    public Activity activity;

    public LoadingDialog loadingDialog;
    public LinearLayout backLayout;

    //settings list view start
    public RecyclerView listView;
    /**
     * Backing list of the adapter. onCreate creates it once and LoadOptionsTask only clears and
     * refills it, so the adapter always reads the same list object.
     */
    public List<NotificationOption> items;
    public NotificationAdapter adapter;
    /**
     * Last parsed part1 array, written on the worker thread by LoadOptionsTask.
     */
    public JSONArray optionsArray;
    //settings list view end

    //page title elements start
    public String title;
    public MyTextView titleView;
    //page title elements ends

    public String settingKey, settingValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        activity = this;

        //page title elements start
        title = getIntent().getStringExtra("title");
        titleView = (MyTextView) findViewById(R.id.tvTitle);
        titleView.setText(title);
        //page title elements end

        //define control of activity-items start
        backLayout = (LinearLayout) findViewById(R.id.layBack);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //define control of activity-items end

        //list of settings initialization
        loadingDialog = new LoadingDialog(activity, true);
        listView = (RecyclerView) findViewById(R.id.list);
        items = new ArrayList<NotificationOption>();
        adapter = new NotificationAdapter();
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setNestedScrollingEnabled(false);
        // LoadOptionsTask.onPostExecute dismisses this dialog whether the load succeeds or not.
        loadingDialog.show();
        new NotificationSetting.LoadOptionsTask().execute();
        //list of settings initialization end
    }

    //get option of settings data
    public class LoadOptionsTask extends AsyncTask<String, String, String> {
        // Filled on the worker thread and handed to items on the main thread.
        public List<NotificationOption> loaded = new ArrayList<NotificationOption>();

        @Override
        public String doInBackground(String... params) {
            // Stays "false" unless part1 parses and holds at least one option, so an empty list
            // reaches onPostExecute as a failure and shows the error dialog.
            String result = "false";
            String serverUrl = "https://api.example/TRAINING/mobil/";
            String action = "notifications/get_notification_setting_options.php";


            // Every request carries the API key under APP.tokenParamName and the session token.
            // With no session the token is empty and param1 carries the encrypted "0" instead of
            // the user id. Order: key, token, user, language, then the constant "A".
            List<Pair<String, String>> send_data = new ArrayList<Pair<String, String>>();
            send_data.add(new Pair(APP.tokenParamName, APP.apiKey));
            send_data.add(new Pair("access_token", APP.session != null ? APP.session.getToken() : ""));
            send_data.add(new Pair("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            send_data.add(new Pair("param2", APP.encrypt(APP.languageCode)));
            send_data.add(new Pair("param3", APP.encrypt("A")));

            // Runs on the worker thread; a null reply or the literal "fail" counts as a failed
            // request and skips parsing.
            String jsonString = ViewUtils.sendRequest(new StringBuilder(), serverUrl, action, activity, send_data);

            // Parsing the fetched Json String
            if (jsonString != null && !jsonString.contentEquals("fail")) {
                try {
                    JSONObject json = new JSONObject(jsonString);

                    // throws when the response has no part1
                    json.getString("part1");

                    // items changes only in onPostExecute, on success, so a failed reply keeps the
                    // previously loaded options.
                    optionsArray = json.getJSONArray("part1");
                    if (optionsArray.length() > 0) {
                        for (int i = 0; i < optionsArray.length(); i++) {
                            // Each entry of part1 is itself a JSON array, re-parsed from its
                            // string form. Missing positions become "", so an entry like ["x","1"]
                            // yields "" as its third value.
                            JSONArray innerJson = new JSONArray(optionsArray.get(i).toString());
                            NotificationOption option = new NotificationOption(
                                    innerJson.length() > 0 ? innerJson.get(0).toString() : "",
                                    innerJson.length() > 1 ? innerJson.get(1).toString() : "",
                                    innerJson.length() > 2 ? innerJson.get(2).toString() : ""
                            );
                            loaded.add(option);
                        }
                        result = "true";
                    }

                } catch (Exception e) {
                    // Any parse error is only logged and result stays "false"; items keeps the
                    // options shown before.
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            // Dismissed before branching so the dialog closes on both success and failure.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // onPostExecute runs on the main thread, so this is where the worker's results are
            // handed to items and the adapter.
            if (result.contentEquals("true")) {
                items.clear();
                items.addAll(loaded);
                adapter.notifyDataSetChanged();
            } else {
                APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    //set notification setting option status
    public class SaveOptionTask extends AsyncTask<String, String, String> {
        /**
         * Sends settingKey and settingValue as they stand when doInBackground runs, so both fields
         * must be set before execute is called.
         */
        @Override
        public String doInBackground(String... params) {
            String result = "false";
            String serverUrl = "https://api.example/TRAINING/mobil/";
            String action = "notifications/send_notification_setting_option_request.php";


            List<Pair<String, String>> send_data = new ArrayList<Pair<String, String>>();
            send_data.add(new Pair(APP.tokenParamName, APP.apiKey));
            send_data.add(new Pair("access_token", APP.session != null ? APP.session.getToken() : ""));
            send_data.add(new Pair("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            // param2 and param3 carry the option key and its new value; in this request the
            // language and the constant "A" move to param4 and param5.
            send_data.add(new Pair("param2", APP.encrypt(settingKey)));
            send_data.add(new Pair("param3", APP.encrypt(settingValue)));
            send_data.add(new Pair("param4", APP.encrypt(APP.languageCode)));
            send_data.add(new Pair("param5", APP.encrypt("A")));

            String jsonString = ViewUtils.sendRequest(new StringBuilder(), serverUrl, action, activity, send_data);

            // Parsing the fetched Json String
            if (jsonString != null && !jsonString.contentEquals("fail")) {
                try {
                    JSONObject json = new JSONObject(jsonString);

                    // throws when either part is missing from the response
                    json.getString("part1");
                    json.getString("part2");

                    // Neither part's content is read; their presence alone marks the save as done.
                    result = "true";


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            // The same dialog is closed here and, on success, shown again for the reload started
            // below.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (result.contentEquals("true")) {
                // After a save every row is refreshed from the server rather than one icon being
                // flipped locally; LoadOptionsTask dismisses the dialog again when it finishes.
                loadingDialog.show();
                new NotificationSetting.LoadOptionsTask().execute();
            } else {
                APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    //NotificationAdapter class 
    //holds list of setting options
    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
        /**
         * Exposes the enclosing activity and its fields to code that holds only the adapter, such
         * as the click listener built below.
         */
        public final NotificationSetting outer = NotificationSetting.this;


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, final int position) {

            holder.titleView.setText(items.get(position).title);

            //set option status icon image
            if (items.get(position).status.equals("0")) {
                holder.statusIcon.setImageResource(R.drawable.off);
            } else if (items.get(position).status.equals("1")) {
                holder.statusIcon.setImageResource(R.drawable.on);
            }

            // A new listener is built on each bind, carrying the adapter and this row's position.
            holder.statusIcon.setOnClickListener(new NotificationClickListener(this,position));
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View layView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_setting, parent, false);

            return new NotificationViewHolder(layView);
        }

        public class NotificationViewHolder extends RecyclerView.ViewHolder {
            public MyTextView titleView;
            public ImageView statusIcon;

            public NotificationViewHolder(View itemView) {
                super(itemView);
                titleView = (MyTextView) itemView.findViewById(R.id.tvName);
                statusIcon = (ImageView) itemView.findViewById(R.id.ivStatus);
            }
        }
    }
}
