package com.brinoto.android.weightmeter;

import android.support.v7.app.AppCompatActivity;

public class WeightGoalEditActivity extends AppCompatActivity {
}
