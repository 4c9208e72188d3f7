/*
 * Lists members fetched from a remote endpoint in a RecyclerView, under a title taken from the
 * "title" intent extra. onCreate starts in the empty-state layout, attaches the adapter to the
 * shared members list, shows a loading dialog and starts LoadMembersTask. The task builds the
 * request parameters and parses the JSON on a worker thread into its own list. Its onPostExecute
 * then runs on the main thread: it dismisses the dialog and either copies that list into members
 * and shows the list layout, or keeps the empty layout. The adapter reads members and
 * selectedPosition each time it binds a row.
 */
package tr.brirovex.huqqamanagement.activity.leftMenu;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.LoadingDialog;
import app.main.core.ui.listeners.ItemClickListener;
import app.main.core.model.Member;
import common.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class MemberActivity extends AppCompatActivity {

    public Activity activity;
    public MemberAdapter adapter;
    public LoadingDialog progressDialog;
    public RecyclerView recyclerView;
    public JSONArray memberArray;
    public List<Member> members;
    public LinearLayout trueLayout, falseLayout;
    public LinearLayout backLayout;
    public MyTextView titleView;
    public String title;
    /**
     * The value -1 matches no adapter position, so every row starts with its detail text hidden.
     * onBindViewHolder shows the detail only for the row at this index.
     */
    public int selectedPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        activity = MemberActivity.this;
        title = getIntent().getStringExtra("title");

        titleView = findViewById(R.id.tvTitle);
        titleView.setText(title);

        trueLayout = findViewById(R.id.layTrue);
        falseLayout = findViewById(R.id.layFalse);
        // The activity starts in the empty state and switches to the list layout only when the
        // task reports "true".
        trueLayout.setVisibility(View.GONE);
        falseLayout.setVisibility(View.VISIBLE);
        backLayout = findViewById(R.id.layBack);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressDialog = new LoadingDialog(activity, true);

        recyclerView = findViewById(R.id.list);
        members = new ArrayList<>();
        adapter = new MemberAdapter();
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // Shown before the task starts, so the dismiss in onPostExecute always has a dialog to
        // close.
        progressDialog.show();
        new LoadMembersTask().execute();
    }

    public class MemberAdapter extends RecyclerView.Adapter {
        public final MemberActivity outer = MemberActivity.this;

        @Override
        public int getItemCount()
        {
            // Reads the shared list, which changes only in onPostExecute, just before
            // notifyDataSetChanged.
            return members.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = ViewUtils.inflate(parent, R.layout.item_member, parent, false);
            return new MemberViewHolder(v);
        }



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ((MemberViewHolder) holder).nameView.setText(members.get(position).name);
            ((MemberViewHolder) holder).departmentView.setText(members.get(position).department);
            ((MemberViewHolder) holder).detailView.setText(members.get(position).detail);
            ((MemberViewHolder) holder).avatarView.setImageURI(members.get(position).avatarUrl);
            // Both branches set visibility explicitly because holders are recycled. Without the
            // else branch, a reused view would keep the detail shown for another row.
            if(position == selectedPosition) {
                ((MemberViewHolder) holder).detailView.setVisibility(View.VISIBLE);
            }
            else
                ((MemberViewHolder) holder).detailView.setVisibility(View.GONE);
            ((MemberViewHolder) holder).rowLayout.setOnClickListener(new ItemClickListener(this, position));

        }

        public class MemberViewHolder extends RecyclerView.ViewHolder {
            public TextView departmentView, nameView, detailView;
            public SimpleDraweeView avatarView;
            public LinearLayout rowLayout;

            public MemberViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                departmentView = itemLayoutView.findViewById(R.id.tvDepartment);
                nameView = itemLayoutView.findViewById(R.id.tvName);
                detailView = itemLayoutView.findViewById(R.id.tvDetail);
                avatarView = itemLayoutView.findViewById(R.id.ivAvatar);
                rowLayout = itemLayoutView.findViewById(R.id.layRow);
            }
        }
    }

    public class LoadMembersTask extends AsyncTask {

        /**
         * Holds the raw body. A null body or the literal "fail" skips parsing and leaves the
         * result "false".
         */
        String response;
        // Filled on the worker thread and handed to members on the main thread.
        public List<Member> loaded = new ArrayList<>();

        @Override
        public Object doInBackground(Object[] objects) {
            String result = "false";
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<String, String>(APP.tokenParamName, APP.apiKey));
            // With no session, the token is sent as "" and the id as "0" before encryption.
            params.add(new Pair<String, String>("access_token", APP.session != null ? APP.session.getToken():""));
            params.add(new Pair<String, String>("param1", APP.encrypt(APP.session != null ? APP.session.getId(): "0")));
            params.add(new Pair<String, String>("param3", APP.encrypt(APP.languageCode)));
            params.add(new Pair<String, String>("param2", APP.encrypt("A")));

            response = ViewUtils.sendRequest(new StringBuilder(), "https://mobile-api.example/TRAINING/mobil/", "get_director_list.php", activity, params);
            if (response != null && !response.contentEquals("fail")) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // Throws a JSONException when "part1" is absent, which jumps to the catch and
                    // keeps the result "false".
                    responseJson.getString("part1");
                    memberArray = responseJson.getJSONArray("part1");
                    // An empty array also leaves the result "false", so a list with no members
                    // shows the same empty layout as a failed request.
                    if (memberArray.length() > 0) {
                        for (int i = 0; i < memberArray.length(); i++) {
                            // Each entry is read back from its string form as a nested JSON array
                            // of fields.
                            JSONArray department = new JSONArray(memberArray.get(i).toString());
                            // Missing positions become "". For example, an entry ["a","b","c"]
                            // yields "a", "b", "c", "", "", "". Any elements past the sixth are
                            // ignored.
                            Member member = new Member(department.length() > 0?department.get(0).toString(): "", department.length() > 1? department.get(1).toString(): "", department.length() > 2? department.get(2).toString(): "",department.length() > 3? department.get(3).toString(): "", department.length() > 4? department.get(4).toString(): "",department.length() > 5? department.get(5).toString(): "");
                            loaded.add(member);
                        }
                        // Set only after every entry has parsed. An exception part way leaves
                        // "false", and the list as it was.
                        result = "true";
                    }
                } catch (Exception e) {
                    // The error is only logged. The task still returns the result, so the UI falls
                    // back to the empty layout.
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(Object o) {
            // The cast holds because doInBackground always returns a String, either "true" or
            // "false".
            String result = (String) o;
            Dialog dialog = progressDialog;
            // The null check guards the dismiss, even though onCreate always sets the dialog
            // before starting the task.
            if (dialog != null) {
                dialog.dismiss();
            }
            if(result.contentEquals("true")) {
                // Refreshes the adapter only on success. On failure the list is left as it was,
                // behind the empty layout.
                // Cleared before refilling so that a reload does not duplicate rows.
                members.clear();
                members.addAll(loaded);
                adapter.notifyDataSetChanged();
                trueLayout.setVisibility(View.VISIBLE);
                falseLayout.setVisibility(View.GONE);
            }
            else {
                trueLayout.setVisibility(View.GONE);
                falseLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
