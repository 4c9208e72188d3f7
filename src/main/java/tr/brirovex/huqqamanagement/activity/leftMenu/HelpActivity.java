/*
 * Runs a two-sided message conversation with a call center and lets the user phone it. onCreate
 * binds the views and starts a handler loop that, after a short countdown, starts a
 * LoadMessagesTask on each tick, and onResume also starts one behind a loading dialog.
 * LoadMessagesTask posts the session and lastId to the server and keeps the returned phone,
 * conversation id, info text and lastId in fields. On a non-empty result it replaces messages and
 * rebuilds MessageAdapter. SendMessageTask sends the typed text with that conversationId and
 * reloads on success, and callPhone asks for the call permission first and runs again from
 * onRequestPermissionsResult once it is granted.
 */
package tr.brirovex.huqqamanagement.activity.leftMenu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.leftmenu.PhoneCallClickListener;
import app.activity.leftmenu.PhoneCancelClickListener;
import app.model.StringTriple;
import app.dialogs.LoadingDialog;
import common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class HelpActivity extends AppCompatActivity {

    public Activity activity;

    public static final int defaultCode = 0;

    /**
     * Runs pollRunnable on the main thread; onDestroy removes its pending posts so the loop stops
     * with the screen.
     */
    public Handler handler = null;
    public Runnable pollRunnable = null;
    /**
     * Ticks left before the poll loop starts loading. It is set to 10 in onCreate and is otherwise
     * only decremented, so once it reaches 0 it stays 0 and every later tick starts a load.
     */
    public int countdown;

    public LoadingDialog progressDialog;

    public EditText messageInput;
    public ImageView sendButton;
    public TextView phoneView, titleView, infoView;
    public RecyclerView recyclerView;

    public LinearLayout phoneLayout, backLayout;

    public MessageAdapter adapter;

    /**
     * Sent encrypted as param2 of each load and replaced by the part5 value of every parsed
     * response; it starts empty.
     */
    public String lastId = "";

    /**
     * Rows shown by MessageAdapter, in server order. A row's first value picks the side, its
     * second is shown as the date and its third is decrypted as the text.
     */
    public List<StringTriple> messages;

    /**
     * Holds the part1 array of the latest parsed load response; written on the worker thread.
     */
    public JSONArray messageArray;

    /**
     * phone, conversationId and infoText are filled by LoadMessagesTask. pendingMessage holds the
     * text the next SendMessageTask copies when it is made.
     */
    public String phone, title, conversationId, infoText, pendingMessage;

    /**
     * Starts a direct call to phone. On Android 6.0 (API 23) and above without CALL_PHONE granted,
     * it only asks for the permission under request code 100 and returns, and
     * onRequestPermissionsResult calls it again on a grant. Any exception, such as no app handling
     * the call, is printed and dropped.
     */
    public void callPhone()  {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            100);

                    return;
                }
            }
            // ACTION_CALL dials at once without a confirm screen, which is why the permission is
            // checked first; phone is the part3 value of the latest parsed load.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:"+phone));
            startActivity(intent);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        //prepare values
        messages = new ArrayList<>();
        activity = this;
        progressDialog = new LoadingDialog(activity, true);
        title      = getIntent().getStringExtra("title");
        // At 10 ticks of 500 ms each, the loop's first load starts about 5 seconds after onCreate.
        // The run below takes countdown from 10 to 9, the tenth run reaches 0 at about 4.5 s, and
        // the eleventh run loads. onResume's own load covers the time before that.
        countdown  = 10;
        handler    = new Handler();

        //read values
        infoView    = (TextView)findViewById(R.id.tvInfo);
        titleView   = (TextView)findViewById(R.id.tvTitle);
        recyclerView= (RecyclerView)findViewById(R.id.rvConversations);
        messageInput= (EditText)findViewById(R.id.etMessage);
        sendButton  = (ImageView)findViewById(R.id.bSend);
        phoneLayout = (LinearLayout)findViewById(R.id.layPhone);
        backLayout  = (LinearLayout)findViewById(R.id.layBack);
        phoneView   = (TextView)findViewById(R.id.tvPhone);

        titleView.setText(title);

        // Each run either counts countdown down or, once it is 0, starts a load. Either way it
        // re-posts itself for 500 ms later, so the loop runs until onDestroy removes it.
        pollRunnable = new Runnable() {
            @Override
            public void run() {

                if (countdown != 0)
                {
                    countdown = countdown -1;
                }
                else
                {
                    // Drops any other pending post of this runnable before loading, so after the
                    // postDelayed below exactly one run is queued.
                    handler.removeCallbacks(pollRunnable);
                    new LoadMessagesTask().execute("");
                }

                handler.postDelayed(pollRunnable, 500);
            }
        };

        // The first run happens synchronously here, not on the handler, and already uses up one
        // countdown tick.
        pollRunnable.run();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String message = messageInput.getText().toString();
                // isEmpty rejects only the empty string. Whitespace-only text does not get this
                // far because the watcher below keeps the button disabled while the trimmed text
                // is empty.
                if (TextUtils.isEmpty(message) == false)
                {
                    // The task copies it when it is made, so a later send cannot change it. The
                    // input is cleared right away, not after the send succeeds.
                    pendingMessage = message;
                    new SendMessageTask().execute("");
                    messageInput.setText("");
                }

            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A full-screen dialog with no title bar. setupDialogWindow is handed a
                // transparent color, the no-title feature and the dialog_phone layout for it.
                Dialog dialog = new Dialog(
                        HelpActivity.this,
                        android.R.style.Theme_Black_NoTitleBar);

                ViewUtils.setupDialogWindow(
                        Color.TRANSPARENT,
                        dialog.getWindow(),
                        dialog,
                        Window.FEATURE_NO_TITLE,
                        R.layout.dialog_phone);

                // This local phoneView belongs to the dialog and hides the activity field of the
                // same name. It shows the phone from the latest load.
                TextView phoneView = (MyTextView)ViewUtils.findDialogView(
                        dialog,
                        true,
                        true,
                        R.id.tvPhone);

                LinearLayout cancel = (LinearLayout)dialog.findViewById(R.id.layCancel);
                LinearLayout call = (LinearLayout)dialog.findViewById(R.id.layCall);

                phoneView.setText(phone);
                // Both listeners get this activity and the dialog, so they can act on either one.
                call.setOnClickListener(new PhoneCallClickListener(HelpActivity.this, dialog));
                cancel.setOnClickListener(new PhoneCancelClickListener(HelpActivity.this, dialog));
                dialog.show();

            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Enables the send button at full opacity only while the text has a non-blank character.
        // Blank or whitespace-only text leaves the button disabled at 0.3 alpha.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().trim().length() == 0) {
                    sendButton.setEnabled(false);
                    sendButton.setAlpha(0.3f);
                }
                else {
                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1f);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The watcher fires only on changes, so the empty starting state is set by hand here.
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.3f);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key and finishes here, so super.onKeyDown is never reached for it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Each time the screen comes back, a load runs behind the loading dialog. LoadMessagesTask
        // dismisses the dialog whether or not the load succeeds.
        progressDialog.show();
        new LoadMessagesTask().execute("");
    }
    @Override
    public void onDestroy()
    {
        // Stops the polling that onCreate started, so a closed screen sends no more loads.
        handler.removeCallbacks(pollRunnable);
        super.onDestroy();
    }
    /**
     * Shows messages as chat rows. getItemCount reads the activity's list directly, so it reflects
     * whatever LoadMessagesTask put there last.
     */
    public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

        public class MessageViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout leftMessageLayout, rightMessageLayout;
            public TextView leftText, rightText, leftDate, rightDate;

            public MessageViewHolder(View view) {
                super(view);

                leftMessageLayout = (LinearLayout)view.findViewById(R.id.llLeftMessage);
                rightMessageLayout= (LinearLayout)view.findViewById(R.id.llRightMessage);
                leftText          = (TextView)view.findViewById(R.id.tvLeft);
                rightText         = (TextView)view.findViewById(R.id.tvRight);
                leftDate          = (TextView)view.findViewById(R.id.tvLeftDate);
                rightDate         = (TextView)view.findViewById(R.id.tvRightDate);
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {

            StringTriple row = messages.get(position);

            // "1" shows the row on the left and "2" on the right, and each hides the other side.
            // Any other value sets neither visibility, so a recycled holder keeps what its
            // previous bind left.
            if (row.first.equals("1"))
            {
                holder.leftMessageLayout.setVisibility(View.VISIBLE);
                // The third value arrives encrypted and is decrypted only for display; the second
                // value is shown as received.
                holder.leftText.setText(APP.decrypt(row.third));
                holder.leftDate.setText(row.second);

                holder.rightMessageLayout.setVisibility(View.GONE);
            }
            else if (row.first.equals("2"))
            {
                holder.rightMessageLayout.setVisibility(View.VISIBLE);
                holder.rightText.setText(APP.decrypt(row.third));
                holder.rightDate.setText(row.second);

                holder.leftMessageLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = ViewUtils.inflate(
                    parent,
                    R.layout.item_conversation_list,
                    parent,
                    false);

            return new MessageViewHolder(itemView);
        }
    }


    /**
     * Posts pendingMessage, as it was when the task was made, to the conversation and reloads the
     * messages on success.
     */
    public class SendMessageTask extends AsyncTask <String, Long, Object> {
        public final String message = pendingMessage;

        @Override
        protected Object doInBackground(String... texts)
        {
            // Stays "false" unless the reply parses as a JSON object with a part1 key;
            // onPostExecute acts only on "true".
            String result = "false";

            ArrayList<Pair<String, String>> paramList =
                    new ArrayList<Pair<String, String>>();

            paramList.add(new Pair<String, String>(
                    APP.tokenParamName,
                    APP.apiKey));

            // Without a session, the token is sent empty and param1 carries an encrypted "0".
            paramList.add(new Pair<String, String>(
                    "access_token",
                    (APP.session != null) ? APP.session.getToken() : ""));

            paramList.add(new Pair<String, String>(
                    "param1",
                    APP.encrypt((APP.session != null) ? APP.session.getId() : "0")));

            // conversationId is the part2 value of the latest parsed load, so it is set only once
            // a load has parsed a reply.
            paramList.add(new Pair<String, String>(
                    "param2",
                    APP.encrypt(conversationId)));

            paramList.add(new Pair<String, String>(
                    "param3",
                    APP.encrypt(message)));

            paramList.add(new Pair<String, String>(
                    "param4",
                    APP.encrypt(APP.languageCode)));

            paramList.add(new Pair<String, String>(
                    "param5",
                    APP.encrypt("A")));

            // Returns the reply text on this worker thread; a null reply or the exact text "fail"
            // counts as failure.
            String response = ViewUtils.sendRequest(
                    new StringBuilder(),
                    "https://api.client.example/TRAINING/mobil/",
                    "call_center/send_call_center_message.php",
                    activity,
                    paramList);

            if ((response != null) && (response.contentEquals("fail") == false))
            {
                try
                {

                    JSONObject json_object  = new JSONObject(response);

                    // The value is discarded. The call throws when part1 is missing, which lands
                    // in the catch with result still "false".
                    json_object.getString("part1");
                    result = "true";
                }
                catch (Exception e) {e.printStackTrace();}
            }

            return result;
        }
        @Override
        protected void onPostExecute(Object object)
        {
            String result = (String)object;
            // On success a reload fetches the conversation with the sent message. On failure
            // nothing is shown, and the input was already cleared.
            if (result.contentEquals("true")) {
                new LoadMessagesTask().execute("");
            }
        }
    }

    /**
     * Sends lastId with each request and keeps the part5 it gets back as the next lastId. The rows
     * it returns replace messages entirely rather than being appended.
     */
    public class LoadMessagesTask extends AsyncTask <String, Long, Object> {
        // Filled on the worker thread and handed to messages on the main thread.
        public List<StringTriple> loaded = new ArrayList<>();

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
                    APP.encrypt(lastId)));

            paramList.add(new Pair<String, String>(
                    "param3",
                    APP.encrypt(APP.languageCode)));

            paramList.add(new Pair<String, String>(
                    "param4",
                    APP.encrypt("A")));

            String response = ViewUtils.sendRequest(
                    new StringBuilder(),
                    "https://api.client.example/TRAINING/mobil/",
                    "call_center/get_call_center_messages.php",
                    activity,
                    paramList);

            if ((response != null) && (response.contentEquals("fail") == false))
            {
                try
                {

                    JSONObject json_object  = new JSONObject(response);

                    // Throws when part1 is missing, so the fields below keep their old values and
                    // result stays "false".
                    json_object.getString("part1");

                    // part3 is the phone, part2 the conversation id, part4 the info text and part5
                    // the next lastId. These fields are written on the worker thread and change
                    // even when part1 turns out empty.
                    phone  = json_object.getString("part3");
                    conversationId = json_object.getString("part2");
                    infoText = json_object.getString("part4");
                    lastId = json_object.getString("part5");

                    // Filled only after part2 to part5 were all read; messages changes only in
                    // onPostExecute, on success.
                    messageArray = json_object.getJSONArray("part1");

                    // An empty part1 leaves result "false", so onPostExecute does not update the
                    // views or the list.
                    if (messageArray.length() > 0)
                    {
                        for (int i = 0; i < messageArray.length(); i++)
                        {
                            // Each part1 element is itself an array, re-parsed from its text.
                            // Missing positions become empty strings, so a two-element row gets an
                            // empty third and fourth value. A non-array element throws and fails
                            // the whole load.
                            JSONArray contract_array = new JSONArray(messageArray.get(i).toString());
                            StringTriple message = new StringTriple(

                            contract_array.length() > 0 ? contract_array.get(0).toString() : "",
                            contract_array.length() > 1 ? contract_array.get(1).toString() : "",
                            contract_array.length() > 2 ? contract_array.get(2).toString() : "",
                            contract_array.length() > 3 ? contract_array.get(3).toString() : "");

                            loaded.add(message);
                        }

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
            // Dismissed on every completion, including loads started by the poll loop, where the
            // dialog was not shown.
            if(progressDialog != null) progressDialog.dismiss();

            if (result.contentEquals("true")) {

                // The list is swapped on the main thread, so the adapter never binds from a
                // half-filled list.
                messages.clear();
                messages.addAll(loaded);
                infoView.setText(infoText);
                phoneView.setText(phone);

                // A new adapter and layout manager are made on every successful load, so each
                // successful poll redraws the whole list.
                adapter = new MessageAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(HelpActivity.this));
                adapter.notifyDataSetChanged();


                // Scrolls to the newest row. Success needs at least one row, so the position is
                // never -1.
                int lastPosition = messages.size()-1;
                recyclerView.scrollToPosition(lastPosition);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 100 matches the request code callPhone uses. A grant retries the call, and a denial or
        // an empty result shows a toast.
        if (requestCode == 100) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                callPhone();
            }
            else
            {
                Toast.makeText(
                        this,
                        getResources().getString(R.string.call_permission_denied_message),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
