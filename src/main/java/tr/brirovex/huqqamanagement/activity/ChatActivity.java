/*
 * Loads a list of chat users from the backend and shows it in a list that can be searched.
 * onCreate wires the views and search controls, shows the loading dialog and starts
 * FriendsLoadTask. That task posts session and language parameters in the background and parses
 * the response's part1 rows into ChatUser objects. Its onPostExecute shows either the empty layout
 * or the list, and builds ChatListAdapter, which takes the loaded list as displayedUsers. Typing
 * in the search box then runs the adapter's filter, whose publishResults swaps displayedUsers for
 * the matches; allUsers, fetchedUsers and displayedUsers are activity fields shared by the task,
 * the adapter and the filter.
 */
package tr.brirovex.huqqamanagement.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import common.util.ViewUtils;
import app.listeners.ChatFocusRunnable;
import app.listeners.ChatUserClickListener;
import app.dialogs.LoadingDialog;
import app.model.ChatUser;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class ChatActivity extends AppCompatActivity {

    public Activity activity;

    public LoadingDialog loadingDialog;

    public MyTextView titleText;

    public String title;

    public LinearLayout backLayout;

    public RecyclerView usersList;

    /**
     * Raw part1 array from the last response, written on the background thread and not read again
     * after parsing.
     */
    public JSONArray friendsArray;

    /**
     * Full list the filter searches; after a successful load it is the same list object as
     * fetchedUsers.
     */
    public List<ChatUser> allUsers;

    /**
     * Filled by FriendsLoadTask on the background thread and read on the main thread only from
     * onPostExecute on.
     */
    public List<ChatUser> fetchedUsers;

    public LinearLayout contentLayout;

    public LinearLayout emptyLayout;

    /**
     * Null until the first successful load; each text watcher callback checks this before
     * filtering.
     */
    public ChatListAdapter adapter;

    public EditText searchEditText;

    public MyTextView cancelButton;

    /**
     * True while the search box is expanded, so a second tap on searchLayout does nothing until
     * cancel resets it.
     */
    public boolean searchOpen = false;

    public LinearLayout searchLayout;
    /**
     * What the RecyclerView shows: either allUsers itself or a filtered list set by
     * publishResults.
     */
    public List<ChatUser> displayedUsers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        activity = this;
        title = getIntent().getStringExtra("title");

        loadingDialog = new LoadingDialog(activity, true);

        titleText = findViewById(R.id.tvTitle);
        titleText.setText(title);
        backLayout = findViewById(R.id.layBack);

        searchEditText = findViewById(R.id.et_search);
        cancelButton = findViewById(R.id.cancel);
        searchLayout = findViewById(R.id.lay_search);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        allUsers = new ArrayList<>();
        fetchedUsers = new ArrayList<>();
        usersList = findViewById(R.id.rvData);
        contentLayout = findViewById(R.id.layTrue);
        emptyLayout = findViewById(R.id.layFalse);
        displayedUsers = new ArrayList<>();

        // The keyboard's action key shows Done; filtering follows only text changes, not that key.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Every callback reruns the filter with the box's current text. In beforeTextChanged the
        // box still holds the text from before the edit. In afterTextChanged the text holds the
        // finished edit. All three go through the adapter's one filter, which publishes them in
        // order, so the finished edit is shown last. Before the list has loaded there is no
        // adapter and nothing to filter.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (adapter == null) {
                    return;
                }
                String filterQuery = searchEditText.getText().toString();
                adapter.getFilter().filter(filterQuery);
                // Filter.filter works on a worker thread, so this notify redraws the old
                // displayedUsers at once, and publishResults notifies again when the matches
                // arrive.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter == null) {
                    return;
                }
                String filterQuery = searchEditText.getText().toString();
                adapter.getFilter().filter(filterQuery);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter == null) {
                    return;
                }
                // Only this call lower-cases the query, but the filter lower-cases both sides
                // anyway, so "ANN" and "ann" keep the same users.
                String filterQuery = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                adapter.getFilter().filter(filterQuery);
                adapter.notifyDataSetChanged();
            }
        });

        // Undoes the search tap: clearing the text fires the watcher with an empty query, which
        // restores the full list, then the keyboard is hidden and searchLayout comes back.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchOpen = false;
                cancelButton.setVisibility(View.GONE);
                searchEditText.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                searchLayout.setVisibility(View.VISIBLE);
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchOpen) {
                    searchOpen = true;
                    cancelButton.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                    searchLayout.setVisibility(View.GONE);
                    // ChatFocusRunnable gets this activity and runs on the main thread about 1000
                    // ms after the tap.
                    new Handler().postDelayed(new ChatFocusRunnable(ChatActivity.this), 1000);
                }
            }
        });

        // The dialog stays up until FriendsLoadTask.onPostExecute dismisses it, on success or
        // failure alike.
        loadingDialog.show();
        new FriendsLoadTask().execute();
    }

    /**
     * Loads the user list off the main thread and reports to onPostExecute with the string "true"
     * or "false".
     */
    public class FriendsLoadTask extends AsyncTask<String, String, String> {
        private FriendsLoadTask() {
        }

        @Override
        public String doInBackground(String... params) {
            ArrayList<Pair<String, String>> postParams = new ArrayList<>();
            postParams.add(new Pair<>(APP.tokenParamName, APP.apiKey));
            // Without a session the token goes out empty and the id falls back to "0" before
            // encryption.
            postParams.add(new Pair<>("access_token", APP.session != null ? APP.session.getToken() : ""));
            postParams.add(new Pair<>("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            postParams.add(new Pair<>("param3", APP.encrypt(APP.languageCode)));
            postParams.add(new Pair<>("param4", APP.encrypt("A")));

            String result = ViewUtils.sendRequest(
                    new StringBuilder(),
                    "https://backend.example/TRAINING/mobil/",
                    "chat/get_friends_data_list.php",
                    activity,
                    postParams);

            // A null result or the literal "fail" skips parsing and ends in "false".
            if (result != null && !result.contentEquals("fail")) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    // Throws when part1 is missing, which sends the task to the catch and returns
                    // "false".
                    jsonResponse.getString("part1");
                    // Cleared before refilling, so running the task again would not append to old
                    // rows.
                    fetchedUsers.clear();

                    friendsArray = jsonResponse.getJSONArray("part1");

                    if (friendsArray.length() > 0) {
                        for (int i = 0; i < friendsArray.length(); i++) {
                            // Each entry is itself an array, reparsed from its string form; its
                            // first six positions fill the ChatUser and missing ones become empty
                            // strings, so a four-entry row gets "" for positions 4 and 5.
                            JSONArray userArray = new JSONArray(friendsArray.get(i).toString());
                            ChatUser user = new ChatUser(
                                    userArray.length() > 0 ? userArray.get(0).toString() : "",
                                    userArray.length() > 1 ? userArray.get(1).toString() : "",
                                    userArray.length() > 2 ? userArray.get(2).toString() : "",
                                    userArray.length() > 3 ? userArray.get(3).toString() : "",
                                    userArray.length() > 4 ? userArray.get(4).toString() : "",
                                    userArray.length() > 5 ? userArray.get(5).toString() : "");
                            fetchedUsers.add(user);
                        }
                    }
                    // An empty part1 still returns "true"; onPostExecute then shows the empty
                    // layout because fetchedUsers has no rows.
                    return "true";
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "false";
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(String result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // Failure and an empty result look the same on screen: the empty layout replaces the
            // content.
            if (!result.contentEquals("true") || fetchedUsers.size() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                return;
            }

            // The clear empties the list allUsers held until now; the assignment makes allUsers
            // and fetchedUsers one list, which the new adapter also takes as displayedUsers.
            allUsers.clear();
            allUsers = fetchedUsers;
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // Creating the adapter here also turns on filtering, because the watcher callbacks
            // skip while adapter is null.
            adapter = new ChatListAdapter();
            usersList.setAdapter(adapter);
            usersList.setLayoutManager(new LinearLayoutManager(ChatActivity.this));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds displayedUsers to rows and filters allUsers, reading and writing the activity's list
     * fields instead of keeping its own copies.
     */
    public class ChatListAdapter extends RecyclerView.Adapter implements Filterable {
        public final ChatActivity outer = ChatActivity.this;

        @Override
        public int getItemCount() {
            return displayedUsers.size();
        }

        public ChatListAdapter() {
            // Starts by showing every loaded user; the filter later replaces this reference.
            displayedUsers = allUsers;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ChatViewHolder chatHolder = (ChatViewHolder) holder;
            final ChatUser currentUser = displayedUsers.get(position);

            chatHolder.titleText.setText(currentUser.title);
            chatHolder.descText.setText(currentUser.description);
            chatHolder.badgeText.setText(currentUser.badge);
            chatHolder.imageView.setImageURI(currentUser.imageUrl);

            // The badge text is also parsed as a count: "3" shows the badge, while "0", "" or any
            // non-number leaves 0 and hides it.
            int unreadCount = 0;
            try {
                unreadCount = Integer.parseInt(currentUser.badge);
            } catch (Exception ignored) {
            }

            if (unreadCount > 0) {
                chatHolder.badgeText.setVisibility(View.VISIBLE);
                chatHolder.badgeText.setText(currentUser.badge);
            } else {
                chatHolder.badgeText.setVisibility(View.GONE);
            }

            // A new listener on each bind holds the user bound now, so a recycled row's click
            // refers to its current user.
            chatHolder.rowLayout.setOnClickListener(new ChatUserClickListener(this, currentUser));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = ViewUtils
                    .inflate(parent, R.layout.item_chat_user_list, parent, false);
            return new ChatViewHolder(itemView);
        }

        /**
         * Looks up the row's views once per holder so each bind only sets values.
         */
        public class ChatViewHolder extends RecyclerView.ViewHolder {
            public MyTextView titleText;
            public MyTextView badgeText;
            public MyTextView descText;
            public SimpleDraweeView imageView;
            public LinearLayout rowLayout;

            public ChatViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.title);
                badgeText = itemView.findViewById(R.id.badge);
                descText = itemView.findViewById(R.id.desc);
                imageView = itemView.findViewById(R.id.img);
                rowLayout = itemView.findViewById(R.id.row);
            }
        }

        public final ChatListFilter filter = new ChatListFilter();

        @Override
        public Filter getFilter() {
            return filter;
        }

        /** Matches the query against each user's title and city. */
        public class ChatListFilter extends Filter {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                List<ChatUser> filteredList;
                String query = constraint.toString();
                // An empty query returns allUsers itself, not a copy, so displayedUsers and
                // allUsers become the same list again.
                if (query.isEmpty()) {
                    filteredList = allUsers;
                } else {
                    ArrayList<ChatUser> tempList = new ArrayList<>();
                    filteredList = tempList;
                    for (ChatUser user : allUsers) {
                        // Matching is a case-insensitive substring test: query "an" keeps a user
                        // titled "Anna" or one whose city is "Milan".
                        if (user.title.toLowerCase().contains(query.toLowerCase()) || user.city.toLowerCase().contains(query.toLowerCase())) {
                            tempList.add(user);
                        }
                    }
                }
                // performFiltering runs off the main thread, so only publishResults assigns the
                // list, on the main thread.
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                ChatListAdapter recyclerAdapter = ChatListAdapter.this;
                // The cast holds because both branches give an ArrayList: tempList, or allUsers,
                // which after loading is the ArrayList made in onCreate.
                displayedUsers = (ArrayList<ChatUser>) filterResults.values;
                recyclerAdapter.notifyDataSetChanged();
            }
        }
    }
}
