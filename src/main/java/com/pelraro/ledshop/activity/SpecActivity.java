/*
 * Information screen that fills its version text by formatting str_version with a fixed version
 * value, and closes when the back view is tapped.
 */
package com.pelraro.ledshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelraro.ledshop.R;

public class SpecActivity extends AppCompatActivity {

    private TextView versionText;

    private void showVersion() {
        // The version is a literal in the code and fills the placeholder in the format string.
        versionText.setText(String.format(getString(R.string.str_version), "1.10.1"));
    }

    private void initViews() {

        View backView = findViewById(R.id.id_spec_img_back_lo);
        backView.setOnClickListener(this::onBackClick);

        versionText = findViewById(R.id.id_version_text);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lo_activity_spec);
        initViews();
        showVersion();
    }

}
