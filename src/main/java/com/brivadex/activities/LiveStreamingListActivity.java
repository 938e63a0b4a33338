package com.brivadex.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.brivadex.R;

/**
 * The target of a live-streaming link: shows which stream the link named (extra stream_id). The
 * app has no live streams of its own to list.
 */
public class LiveStreamingListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_streaming_list);
        setScreenTitle(getString(R.string.screens_live_streams));
        String streamId = getIntent().getStringExtra("stream_id");
        TextView message = findViewById(R.id.live_streaming_message_textView);
        message.setText(TextUtils.isEmpty(streamId) ? getString(R.string.screens_no_live_streams)
                : getString(R.string.screens_live_stream_not_available, streamId));
    }
}
