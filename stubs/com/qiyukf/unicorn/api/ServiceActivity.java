// Stand-in for the Qiyu customer-service SDK (a chat server, not served): the service screen, which
// shows the title and the consult source it was opened with.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ServiceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        TextView source = new TextView(this);
        source.setText(String.join("\n", getIntent().getStringArrayExtra("source")));
        setContentView(source);
    }
}
