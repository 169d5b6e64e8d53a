/*
 * Fills three text views from the starting Intent: the packet's greeting, its amount, and an
 * expired notice chosen by the timeOut extra.
 */
package com.garribex.chat.ui.me.redpacket;

import android.os.Bundle;
import android.widget.TextView;

import com.garribex.chat.R;
import com.garribex.chat.bean.redpacket.OpenRedpacket;
import com.garribex.chat.ui.base.BaseActivity;

/** Shows the red packet that it is handed in "openRedpacket". */
public class RedDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_details);
        Bundle bundle = getIntent().getExtras();
        // Needs the openRedpacket extra; timeOut 1 shows the expired notice, anything else,
        // including none (read as 0), leaves it blank; amounts use Double.toString, so 1 shows
        // "1.0".
        OpenRedpacket packet = (OpenRedpacket) bundle.getSerializable("openRedpacket");
        ((TextView) findViewById(R.id.red_greetings)).setText(packet.getGreetings());
        ((TextView) findViewById(R.id.red_money)).setText(packet.getMoney().toString());
        ((TextView) findViewById(R.id.red_state)).setText(bundle.getInt("timeOut") == 1 ? "该红包已过期" : "");
    }
}
