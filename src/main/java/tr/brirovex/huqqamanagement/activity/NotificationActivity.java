/*
 * Lists the notifications for the current session and lets rows be removed. onCreate binds the
 * views, shows a loading dialog and starts LoadNotificationsTask. That task posts the session
 * credentials to the notifications endpoint off the main thread. Back on the main thread it
 * replaces the shared notifications list and then either attaches a NotificationAdapter or shows
 * the empty layout. The edit button flips editMode, which the adapter reads on every bind to show
 * or hide each row's remove controls. RemoveNotificationTask sends removeId to the removal
 * endpoint and, on success, starts a new LoadNotificationsTask, whose completion dismisses the
 * loading dialog.
 */
package tr.brirovex.huqqamanagement.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.LoadingDialog;
import app.listeners.NotificationItemClickListener;
import app.model.NotificationItem;
import common.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class NotificationActivity extends AppCompatActivity {
    public Activity activity;
    public MyTextView titleView;
    public String title;
    public LinearLayout backLayout;
    public LoadingDialog loadingDialog;
    /**
     * Raw "part1" array from the latest load response, assigned on the background thread before
     * the items are parsed out of it.
     */
    public JSONArray notificationArray;
    /**
     * Backing list for the adapter, read by onBindViewHolder and getItemCount. It is replaced as a
     * whole only in LoadNotificationsTask.onPostExecute, so the adapter never sees a half-parsed
     * list.
     */
    public List<NotificationItem> notifications;
    public Button editButton;
    public RecyclerView recyclerView;
    public LinearLayout dataLayout, emptyLayout;
    public NotificationAdapter adapter;
    /**
     * Read by onBindViewHolder for every row. Changing it has no visible effect until the adapter
     * is told to rebind, which is why the edit button calls notifyDataSetChanged after each
     * toggle.
     */
    public boolean editMode = false;
    /**
     * status and message are filled by RemoveNotificationTask's background step from the server
     * reply. message is what the user sees when the server answers FAIL.
     */
    public String message, status, removeId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        activity = NotificationActivity.this;
        title = getIntent().getStringExtra("title");
        // One dialog is shared by both tasks. After a successful removal it stays on screen until
        // the reload that follows has finished.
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
        notifications = new ArrayList<>();
        editButton = (Button) findViewById(R.id.bEdit);
        recyclerView = (RecyclerView) findViewById(R.id.rvData);
        dataLayout = (LinearLayout) findViewById(R.id.layTrue);
        emptyLayout = (LinearLayout) findViewById(R.id.layFalse);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the button label change together, and the full rebind shows or
                // hides the remove controls on every visible row. The adapter exists only after a
                // non-empty load, and in the other cases the button is hidden.
                if (editMode) {
                    editMode = false;
                    adapter.notifyDataSetChanged();
                    editButton.setText(getString(R.string.edit));
                } else {
                    editButton.setText(getString(R.string.okey));
                    editMode = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The dialog is shown before the task starts. LoadNotificationsTask.onPostExecute
        // dismisses it whether the load succeeds or fails.
        loadingDialog.show();
        new NotificationActivity.LoadNotificationsTask().execute(new String[0]);
    }

    /**
     * doInBackground returns "true" only when the whole response parsed, and "false" otherwise.
     * onPostExecute turns that result into either the list or the empty state.
     */
    public class LoadNotificationsTask extends AsyncTask {

        /** Parsed in the background; onPostExecute puts it into notifications on the main thread. */
        public ArrayList<NotificationItem> loadedNotifications = new ArrayList<>();

        public LoadNotificationsTask() {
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
            // Both a null response and the literal text "fail" count as a failed request. In
            // either case parsing is skipped and the result stays "false".
            if ((response = ViewUtils.sendRequest(builder, "https://api.example/app/mobil/", "notifications/get_notifications.php", activity, postDatas)) != null && !response.contentEquals("fail")) {
                try {
                    JSONObject responseJSON = new JSONObject(response);
                    // This call throws when "part1" is absent, so a reply without that key goes to
                    // the catch block and the result stays "false".
                    responseJSON.getString("part1");
                    notificationArray = responseJSON.getJSONArray("part1");
                    if (notificationArray.length() > 0) {
                        for (int i = 0; i < notificationArray.length(); i++) {
                            // Each element is itself a JSON array whose positions 0 to 5 feed the
                            // six constructor arguments in order. Missing trailing positions
                            // become "", so ["a","b","c"] yields "a","b","c","","","".
                            JSONArray itemJSON = new JSONArray(notificationArray.get(i).toString());
                            NotificationItem item = new NotificationItem(itemJSON.length() > 0 ? itemJSON.get(0).toString() : "",
                                    itemJSON.length() > 1 ? itemJSON.get(1).toString() : "",
                                    itemJSON.length() > 2 ? itemJSON.get(2).toString() : "",
                                    itemJSON.length() > 3 ? itemJSON.get(3).toString() : "",
                                    itemJSON.length() > 4 ? itemJSON.get(4).toString() : "",
                                    itemJSON.length() > 5 ? itemJSON.get(5).toString() : "");
                            loadedNotifications.add(item);
                        }
                    }
                    // This is reached only after every element has parsed. A single bad element
                    // sends control to the catch block, and the items already collected are then
                    // ignored because onPostExecute copies them only on "true".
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
            if (result.contentEquals("true")) {
                // Clear and refill happen here on the main thread, which keeps the adapter's list
                // from changing while a bind is running.
                notifications.clear();
                notifications.addAll(loadedNotifications);
                if (notifications.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    dataLayout.setVisibility(View.VISIBLE);
                    // Each successful non-empty load builds a new adapter and attaches it together
                    // with a vertical layout manager.
                    adapter = new NotificationAdapter();
                    recyclerView.setAdapter(adapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(NotificationActivity.this));
                    adapter.notifyDataSetChanged();
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                }
            } else {
                // A failed request shows the same empty state as an empty list, with no error
                // message.
                emptyLayout.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
            }
        }
    }

    public class NotificationAdapter extends RecyclerView.Adapter {
        public final NotificationActivity outer = NotificationActivity.this;

        public class NotificationViewHolder extends RecyclerView.ViewHolder {
            public MyTextView titleText, dateText;
            public TextView bodyText;
            public LinearLayout showLayout;
            public ImageView removeButton;

            public NotificationViewHolder(View itemView) {
                super(itemView);
                LinearLayout rowLayout = (LinearLayout) itemView.findViewById(R.id.row_grid);
                this.titleText = (MyTextView) itemView.findViewById(R.id.tvTitle);
                this.dateText = (MyTextView) itemView.findViewById(R.id.tvDate);
                this.bodyText = (TextView) itemView.findViewById(R.id.tvText);
                this.removeButton = (ImageView) itemView.findViewById(R.id.ibRemove);
                this.showLayout = (LinearLayout) itemView.findViewById(R.id.layShow);
            }
        }

        public NotificationAdapter() {
            super();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = ViewUtils.inflate(parent, R.layout.item_notification_list, parent, false);
            return new NotificationViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
            // Row views are recycled, so both branches set visibility explicitly. Otherwise a
            // recycled row could still show remove controls after edit mode is turned off.
            if (editMode) {
                viewHolder.removeButton.setVisibility(View.VISIBLE);
                viewHolder.showLayout.setVisibility(View.VISIBLE);
                // The listener receives the adapter and the position that applies at bind time.
                // The full rebinds triggered by the edit toggle and by each reload refresh it.
                viewHolder.removeButton.setOnClickListener(new NotificationItemClickListener(this, position));
            } else {
                viewHolder.removeButton.setVisibility(View.GONE);
                viewHolder.showLayout.setVisibility(View.GONE);
            }
            // The content holds two parts separated by "[-]"
            String content = notifications.get(position).content;
            // "[" is escaped and the "-" is taken literally, so "text[-]more" splits into "text"
            // and "more".
            // Content without a separator, or with nothing after it, has no link.
            String[] subItems = content.split("\\[-]");
            String contentText = subItems[0], linkText = subItems.length > 1 ? subItems[1] : "";
            // Title, date and body come straight from the item at this position.
            viewHolder.titleText.setText(notifications.get(position).title);
            viewHolder.dateText.setText(notifications.get(position).date);
            viewHolder.bodyText.setText(notifications.get(position).body);
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the first successful load has filled the list.
            return notifications.size();
        }
    }

    /**
     * Background result codes: "true" when the server status is OK, "error" when it is FAIL,
     * "hata" for any other status, and "false" when the request fails or the reply cannot be
     * parsed.
     */
    public class RemoveNotificationTask extends AsyncTask {
        public RemoveNotificationTask() {
            super();
        }

        @Override
        public Object doInBackground(Object[] params) {
            String result = "false";
            String response = null;
            ArrayList postDatas = new ArrayList();
            postDatas.add(new Pair(APP.tokenParamName, APP.apiKey));
            // Same credential pairs as the load request, except that the id being removed becomes
            // param2. Language and the constant therefore move to param3 and param4.
            postDatas.add(new Pair("access_token", APP.session != null ? APP.session.getToken() : ""));
            postDatas.add(new Pair("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            // The removeId field is sent as the second encrypted parameter. It defaults to "".
            postDatas.add(new Pair("param2", APP.encrypt(removeId)));
            postDatas.add(new Pair("param3", APP.encrypt(APP.languageCode)));
            postDatas.add(new Pair("param4", APP.encrypt("A")));
            StringBuilder builder = new StringBuilder();
            response = ViewUtils.sendRequest(builder, "https://api.example/app/mobil/", "notifications/send_remove_notification_request.php", activity, postDatas);
            if (response != null && !response.contentEquals("fail")) {
                try {
                    JSONObject responseJSON = new JSONObject(response);
                    // Both keys are required, and a missing one leaves the result at "false". The
                    // values are stored on the activity so that onPostExecute can show the
                    // message.
                    status = responseJSON.getString("part1");
                    message = responseJSON.getString("part2");
                    if (status.contentEquals("OK")) {
                        result = "true";
                    } else if (status.contentEquals("FAIL")) {
                        result = "error";
                    } else {
                        result = "hata";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(Object object) {
            String result = (String) object;
            if (result.contentEquals("true")) {
                // On success the list is reloaded. The dialog is left open here and is dismissed
                // by the reload's onPostExecute.
                new LoadNotificationsTask().execute(new String[]{""});
            } else if (result.contentEquals("error")) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Shows the server's own message when the status is FAIL.
                APP.showMessageDialog(NotificationActivity.this, 2, message);
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Both "hata" and "false" end here, showing a generic connection error string
                // instead of any server text.
                APP.showMessageDialog(NotificationActivity.this, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
