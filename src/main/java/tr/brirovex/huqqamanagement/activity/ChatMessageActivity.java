/*
 * Shows one conversation and sends new messages to it; the other user's id, city, photo and title
 * come from the launching intent. LoadMessagesTask posts the session, that user id and
 * lastMessageId, saves the response's part5 as the next lastMessageId, and replaces messages with
 * the parsed rows. MessageAdapter draws those rows as left or right bubbles. Loads start in
 * onResume, from the pollTask loop that onCreate starts on handler, and after each successful
 * SendMessageTask. onDestroy takes pollTask off handler so the loop ends with the activity.
 */
package tr.brirovex.huqqamanagement.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import common.util.ViewUtils;
import app.dialogs.LoadingDialog;
import app.model.StringTriple;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class ChatMessageActivity extends AppCompatActivity {

    public Activity activity;

    public LoadingDialog loadingDialog;

    public TextView titleText;

    public String title;

    public String userId;

    public String userCity;

    public String userPhoto;

    public LinearLayout backLayout;

    public RecyclerView messagesList;

    public MessageAdapter messageAdapter;

    /**
     * Rows currently drawn; replaced only on the main thread in LoadMessagesTask.onPostExecute.
     */
    public List<StringTriple> messages;

    public EditText messageInput;

    public MyTextView cityText;

    public ImageView sendButton;

    public SimpleDraweeView userImage;

    /**
     * Main-thread handler made in onCreate; it carries pollTask every 500 ms.
     */
    public Handler handler = null;

    public Runnable pollTask = null;

    /**
     * pollTask ticks left before polling loads begin; set to 10 in onCreate and counted down to 0.
     */
    public int refreshCountdown;

    /**
     * Sent encrypted as param2 on each load, starting empty, and replaced by part5 of every
     * response that parses.
     */
    public String lastMessageId = "";

    public String messageToSend;

    /**
     * Raw part1 array of the latest load, written on the background thread.
     */
    public JSONArray messagesJson;

    /**
     * Draws messages with one row layout that holds both a left and a right bubble; each row's
     * first field picks which one shows.
     */
    public class MessageAdapter extends RecyclerView.Adapter {

        public class MessageViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout leftMessageLayout;

            public LinearLayout rightMessageLayout;

            public TextView leftText;

            public TextView rightText;

            public TextView leftDateText;

            public TextView rightDateText;

            public MessageViewHolder(View view) {
                super(view);
                this.leftMessageLayout = (LinearLayout) view.findViewById(R.id.llLeftMessage);
                this.rightMessageLayout = (LinearLayout) view.findViewById(R.id.llRightMessage);
                this.leftText = (TextView) view.findViewById(R.id.tvLeft);
                this.rightText = (TextView) view.findViewById(R.id.tvRight);
                this.leftDateText = (TextView) view.findViewById(R.id.tvLeftDate);
                this.rightDateText = (TextView) view.findViewById(R.id.tvRightDate);
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            StringTriple item = messages.get(i);
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            LinearLayout linearLayout = null;
            // Both layouts are set on every bind because holders are recycled: "1" shows the left
            // bubble and hides the right, "2" does the reverse, with third decrypted as the text
            // and second as the date. Any other value returns before either layout is touched.
            if (item.first.equals("1")) {
                messageViewHolder.leftMessageLayout.setVisibility(View.VISIBLE);
                String decryptedText = APP.decrypt(item.third);
                messageViewHolder.leftText.setText(decryptedText);
                String date = item.second;
                messageViewHolder.leftDateText.setText(date);
                linearLayout = messageViewHolder.rightMessageLayout;
            } else if (item.first.equals("2")) {
                messageViewHolder.rightMessageLayout.setVisibility(View.VISIBLE);
                String decryptedText = APP.decrypt(item.third);
                messageViewHolder.rightText.setText(decryptedText);
                String date = item.second;
                messageViewHolder.rightDateText.setText(date);
                linearLayout = messageViewHolder.leftMessageLayout;
            } else {
                return;
            }
            linearLayout.setVisibility(View.GONE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new MessageViewHolder(ViewUtils.inflate(viewGroup, R.layout.item_conversation_list, viewGroup, false));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen shows the dialog and loads once; onPostExecute dismisses it
        // whether or not the load succeeds.
        this.loadingDialog.show();
        new LoadMessagesTask().execute(new String[]{""});
    }

    /**
     * Stops the polling started in onCreate, so a closed conversation sends no more requests.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(pollTask);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_chat_message);
        this.messages = new ArrayList();
        this.activity = this;
        this.loadingDialog = new LoadingDialog(this.activity, true);
        this.title = getIntent().getStringExtra("title");
        this.userId = getIntent().getStringExtra("userId");
        this.userCity = getIntent().getStringExtra("userCity");
        this.userPhoto = getIntent().getStringExtra("userPhoto");
        // With ten 500 ms ticks before the first polling load, polling starts about 5 s after
        // onCreate; onResume has already loaded once by then.
        this.refreshCountdown = 10;
        this.handler = new Handler();
        this.titleText = (TextView) findViewById(R.id.tvTitle);
        this.messagesList = (RecyclerView) findViewById(R.id.rvConversations);
        this.messageInput = (EditText) findViewById(R.id.etMessage);
        this.cityText = (MyTextView) findViewById(R.id.tvCity);
        this.cityText.setText(this.userCity);
        this.sendButton = (ImageView) findViewById(R.id.bSend);
        this.userImage = (SimpleDraweeView) findViewById(R.id.img);
        this.userImage.setImageURI(this.userPhoto);
        this.backLayout = (LinearLayout) findViewById(R.id.layBack);
        this.titleText.setText(this.title);
        // Ticks every 500 ms; once the countdown runs out, every tick reloads the messages
        this.pollTask = new Runnable() {
            @Override
            public void run() {
                // Trace: the first tick turns 10 into 9, the tenth leaves 0, and the eleventh,
                // about 5 s in, starts the first LoadMessagesTask; from then on each tick starts
                // another.
                if (refreshCountdown != 0) {
                    refreshCountdown--;
                } else {
                    // Drops any queued copy, so the repost below leaves a single tick waiting.
                    handler.removeCallbacks(pollTask);
                    new LoadMessagesTask().execute(new String[]{""});
                }
                handler.postDelayed(pollTask, 500);
            }
        };
        // Calling it once directly starts the loop: this first run counts down and posts the next
        // tick.
        this.pollTask.run();

        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = messageInput.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // SendMessageTask takes this text when it is created, so a second send cannot
                    // overwrite it. The box is cleared right after the task starts.
                    messageToSend = text;
                    new SendMessageTask().execute(new String[]{""});
                    messageInput.setText("");
                }
            }
        });

        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Text of only spaces such as "  " trims to length 0, so the button is disabled
                // and dimmed just as for an empty box.
                if (charSequence.toString().trim().length() == 0) {
                    sendButton.setEnabled(false);
                    sendButton.setAlpha(0.3f);
                    return;
                }
                sendButton.setEnabled(true);
                sendButton.setAlpha(1.0f);
            }
        });

        // Sets the start state for the empty box, since the watcher only reacts to later changes.
        this.sendButton.setEnabled(false);
        this.sendButton.setAlpha(0.3f);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK: back finishes the activity and is consumed, while
        // other keys get the default handling.
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        finish();
        return true;
    }

    /**
     * Fetches the conversation off the main thread and reports "true" only when rows were parsed.
     */
    public class LoadMessagesTask extends AsyncTask<String, String, String> {

        /** Parsed in the background; onPostExecute puts it into messages on the main thread. */
        public ArrayList<StringTriple> loadedMessages = new ArrayList<>();

        private LoadMessagesTask() {
        }

        @Override
        public String doInBackground(String... strArr) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(new Pair(APP.tokenParamName, APP.apiKey));
            arrayList.add(new Pair("access_token", APP.session != null ? APP.session.getToken() : ""));
            arrayList.add(new Pair("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            arrayList.add(new Pair("param2", APP.encrypt(ChatMessageActivity.this.lastMessageId)));
            arrayList.add(new Pair("param3", APP.encrypt(APP.languageCode)));
            arrayList.add(new Pair("param4", APP.encrypt("A")));
            arrayList.add(new Pair("param5", APP.encrypt(ChatMessageActivity.this.userId)));
            String response = ViewUtils.sendRequest(new StringBuilder(), "https://backend.example/TRAINING/mobil/", "chat/get_chat_messages.php", ChatMessageActivity.this.activity, arrayList);
            String result = "false";
            if (response != null && !response.contentEquals("fail")) {
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    // These getString calls throw when any of part1 to part4 is missing; parsing
                    // is then skipped, result stays "false" and lastMessageId is kept.
                    jSONObject.getString("part1");
                    jSONObject.getString("part3");
                    jSONObject.getString("part2");
                    jSONObject.getString("part4");
                    // Replaced here on the background thread even when part1 turns out empty, so
                    // the next request carries the new id.
                    lastMessageId = jSONObject.getString("part5");
                    ChatMessageActivity.this.messagesJson = jSONObject.getJSONArray("part1");
                    if (ChatMessageActivity.this.messagesJson.length() > 0) {
                        for (int i = 0; i < ChatMessageActivity.this.messagesJson.length(); i++) {
                            JSONArray jSONArray = new JSONArray(ChatMessageActivity.this.messagesJson.get(i).toString());
                            // Each entry is an array reparsed from its string; its first four
                            // positions fill the StringTriple and missing ones become empty
                            // strings.
                            StringTriple stringTriple = new StringTriple(jSONArray.length() > 0 ? jSONArray.get(0).toString() : "", jSONArray.length() > 1 ? jSONArray.get(1).toString() : "", jSONArray.length() > 2 ? jSONArray.get(2).toString() : "", jSONArray.length() > 3 ? jSONArray.get(3).toString() : "");
                            loadedMessages.add(stringTriple);
                        }
                        // This is "true" only when part1 has entries. With none, onPostExecute
                        // leaves the list and the views as they were.
                        result = "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (ChatMessageActivity.this.loadingDialog != null) {
                ChatMessageActivity.this.loadingDialog.dismiss();
            }
            if (result.contentEquals("true")) {
                // shownCount is the row count before the swap: with 12 rows shown and 13 loaded,
                // the list scrolls to index 12; loading 12 again leaves the scroll alone.
                int shownCount = messages.size();
                // Replaced, not appended: each task has its own loadedMessages, so rows from
                // earlier loads drop out unless this response repeats them.
                messages.clear();
                messages.addAll(loadedMessages);
                // The first successful load builds the adapter and layout manager; later loads
                // refresh them, so a reader scrolled up keeps the place.
                if (messageAdapter == null) {
                    messageAdapter = new MessageAdapter();
                    messagesList.setAdapter(messageAdapter);
                    messagesList.setLayoutManager(new LinearLayoutManager(activity));
                }
                messageAdapter.notifyDataSetChanged();
                // messages.size() - 1 is the last index. A "true" result means at least one
                // message, so this is never negative. Only a changed count scrolls to it.
                if (messages.size() != shownCount) {
                    messagesList.scrollToPosition(messages.size() - 1);
                }
            }
        }
    }

    public class SendMessageTask extends AsyncTask<String, String, String> {

        public final String text = messageToSend;

        @Override
        public String doInBackground(String... strArr) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(new Pair(APP.tokenParamName, APP.apiKey));
            arrayList.add(new Pair("access_token", APP.session != null ? APP.session.getToken() : ""));
            arrayList.add(new Pair("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            arrayList.add(new Pair("param2", APP.encrypt(ChatMessageActivity.this.userId)));
            // The text taken at construction goes out encrypted as param3, with the conversation's
            // user id as param2.
            arrayList.add(new Pair("param3", APP.encrypt(text)));
            arrayList.add(new Pair("param4", APP.encrypt(APP.languageCode)));
            arrayList.add(new Pair("param5", APP.encrypt("A")));
            String response = ViewUtils.sendRequest(new StringBuilder(), "https://backend.example/TRAINING/mobil/", "chat/send_chat_message.php", ChatMessageActivity.this.activity, arrayList);
            // Success needs a body other than null or "fail" that parses as JSON with a part1 key;
            // anything else gives "false".
            if (response != null && !response.contentEquals("fail")) {
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    jSONObject.getString("part1");
                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(String result) {
            // A successful send reloads the conversation so the new message shows without waiting
            // for a poll tick; a failure shows the connection error dialog instead.
            if (result.contentEquals("true")) {
                new LoadMessagesTask().execute(new String[]{""});
            } else {
                APP.showMessageDialog(activity, 2, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
