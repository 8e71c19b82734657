/*
 * Shows the start layout and installs the crash handler that restarts the app here. Its start
 * button opens MA with a forward slide and finishes this screen.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Start screen and launcher. Its start button opens MA and closes this screen, so back on MA,
 * which opens this screen again, and back here leave the app.
 */
public class SSA extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.ast);

        ImageView startButton = findViewById(R.id.ivSt);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SSA.this, MA.class));
                overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
                // Finishing right after startActivity leaves MA as the only screen in the task.
                finish();
            }
        });
    }
}
