/*
 * Shows the tips layout, whose only action, the OK button, leaves the screen.
 */
package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class UsefulTipsActivity
        extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);

        Button ok = (Button) findViewById(R.id.okbutton);

        // The button uses the same back handling as the system back key, through the superclass
        // implementation.
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // close this activity
                UsefulTipsActivity.super.onBackPressed();
            }
        });

    }
}
