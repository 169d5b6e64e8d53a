/*
 * Gives subclasses a context field aimed at the activity itself, set in onCreate and null before
 * super.onCreate runs.
 */
package com.garribex.chat.ui.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }
}
