package com.example.shomvob_v3;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base some screens extend; it adds nothing to AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
