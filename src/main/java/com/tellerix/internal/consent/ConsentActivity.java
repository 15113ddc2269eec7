/*
 * Builds the consent form in code: a vertical layout with the question and two answer buttons.
 * Each button stores its status through ConsentManager, then finishes the activity.
 */
package com.tellerix.internal.consent;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The consent form: the user's answer is kept by ConsentManager and the form closes.
 */
public class ConsentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("We and our partners use data from your device to show you ads that suit you. Do you agree?");
        layout.addView(text);
        // Status 1 is agreement and 2 is refusal, the codes ConsentManager reads back.
        layout.addView(answer("Yes, show me relevant ads", 1));
        layout.addView(answer("No, show me less relevant ads", 2));
        setContentView(layout);
    }

    private Button answer(String label, final int status) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> {
            // The status is stored before finish(), so anything that reads ConsentManager once the
            // form is gone sees the answer.
            ConsentManager.getInstance(this).setStatus(status);
            finish();
        });
        return button;
    }
}
