/*
 * Empty common base class for the app's activities, adding nothing to AppCompatActivity.
 */
package com.pelraro.ledshop.base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
