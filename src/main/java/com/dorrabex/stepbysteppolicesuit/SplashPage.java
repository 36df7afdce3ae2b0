/*
 * Plays the sanim GIF once at triple speed, then opens MainPage and finishes itself, either after
 * a 3000 ms delay or at once when MainPage.exiting is set.
 */
package com.dorrabex.stepbysteppolicesuit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashPage extends AppCompatActivity {

    GifImageView animationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_splash);
        try {
            animationView = findViewById(R.id.animate_image);
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.sanim);
            gifDrawable.setSpeed(3.0f);
            gifDrawable.setLoopCount(1);
            animationView.setImageDrawable(gifDrawable);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the GIF fails to load, the IOException is only printed and the switch to MainPage
        // still happens.
        if (!MainPage.exiting)
            new Handler().postDelayed(this::openMainPage, 3000);
        else {
            startActivity(new Intent(this, MainPage.class));
            finish();
        }
    }

    private void openMainPage() {
        startActivity(new Intent(this, MainPage.class));
        finish();
    }
}
