package com.melnetor.selfie;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * Promotion page for the pro app, opened when it is not installed. Its button opens the store link
 * passed in "uri"; "from" names the opening page.
 */
public class SweetSelfieProActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_selfie_pro);
        final String uri = getIntent().getStringExtra("uri");
        Log.v("SweetSelfieProActivity", "from " + getIntent().getStringExtra("from"));
        findViewById(R.id.pro_get_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                } catch (ActivityNotFoundException e) {
                    Log.w("SweetSelfieProActivity", "no app opens " + uri);
                }
                finish();
            }
        });
        findViewById(R.id.pro_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
