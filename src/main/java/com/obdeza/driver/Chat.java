/*
 * Shows and sends the messages of one chat room kept in the Firebase Realtime Database. A child
 * listener on the room appends each message to chatList and its key to keys in the same order, so
 * that a removal can find its row by key. Sending pushes a new child and relies on that same
 * listener to show it. The listener is detached in onDestroy.
 */
package com.obdeza.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obdeza.driver.adapter.ChatAdapter;
import com.obdeza.driver.model.ChatModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The chat with the customer of an order. The messages live in the Firebase room named by the
 * extra "room_name", each child holding user_name (the writer's email), message and time.
 */
public class Chat extends AppCompatActivity {

    /** "Dilihat" label, shown by ChatAdapter while the customer is typing. */
    public static TextView isread;

    private ListView lv_chat;
    private EditText et_message;
    /**
     * The writer name put on outgoing messages, taken from the user_name extra.
     */
    private String userName;
    private DatabaseReference room;
    private ChildEventListener listener;
    private List<ChatModel> chatList = new ArrayList<>();
    /**
     * Runs parallel to chatList: entry i here is the Firebase key of message i. Both the add and
     * the remove callbacks keep that alignment.
     */
    private List<String> keys = new ArrayList<>();
    private ChatAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        userName = getIntent().getStringExtra("user_name");
        isread = findViewById(R.id.tv_isread);
        lv_chat = findViewById(R.id.lv_chat);
        et_message = findViewById(R.id.et_message);
        ((TextView) findViewById(R.id.tv_consumer_name)).setText(getIntent().getStringExtra("consumer_name"));
        ((SimpleDraweeView) findViewById(R.id.iv_consumer)).setImageURI(getIntent().getStringExtra("consumer_image"));

        adapter = new ChatAdapter(this, chatList);
        lv_chat.setAdapter(adapter);

        // The room path is the room_name extra, directly under the database root.
        room = FirebaseDatabase.getInstance().getReference().child(getIntent().getStringExtra("room_name"));
        // The returned listener is kept so that onDestroy can detach exactly this one.
        listener = room.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                Object value = snapshot.getValue();
                // Children that are not objects are skipped and never enter keys, so a later
                // removal of such a child is ignored too.
                if (!(value instanceof Map)) return;
                Map<?, ?> m = (Map<?, ?>) value;
                ChatModel chat = new ChatModel();
                // A missing field becomes the text "null" through String.valueOf.
                chat.setUserName(String.valueOf(m.get("user_name")));
                chat.setMessage(String.valueOf(m.get("message")));
                chat.setTime(String.valueOf(m.get("time")));
                keys.add(snapshot.getKey());
                chatList.add(chat);
                adapter.notifyDataSetChanged();
                // Scrolls to the newest message after each addition, including the existing
                // messages that Firebase delivers when the listener attaches.
                lv_chat.setSelection(chatList.size() - 1);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                int i = keys.indexOf(snapshot.getKey());
                // A key that is not in the list, such as a skipped child, is ignored.
                if (i >= 0) {
                    keys.remove(i);
                    chatList.remove(i);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et_message.getText().toString().trim();
                // Blank or whitespace-only messages are not sent.
                if (text.isEmpty()) return;
                Map<String, Object> message = new HashMap<>();
                message.put("user_name", userName);
                message.put("message", text);
                // The time is stored only as local HH:mm text, for example 14:05, so it carries no
                // date.
                message.put("time", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
                // push creates a unique, time-ordered key. The message appears on screen only when
                // onChildAdded fires for it.
                room.push().setValue(message);
                et_message.setText("");
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaching stops callbacks into the list and adapter once the screen is gone.
        room.removeEventListener(listener);
        super.onDestroy();
    }
}
