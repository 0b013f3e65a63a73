package com.fenvolin.videolib.recorder;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in of the video library's camera recorder, which the first commit does not hold. Recording needs a camera
 * device that this host has not got, so the page records nothing and answers its opener as cancelled.
 */
public class MediaRecorderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
