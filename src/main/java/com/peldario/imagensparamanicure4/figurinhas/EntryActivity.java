package com.peldario.imagensparamanicure4.figurinhas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peldario.imagensparamanicure4.noite.MyService_Noite;

/**
 * The app's start. Opening it schedules the evening alarms; the job does nothing once they exist.
 */
public class EntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyService_Noite.launchService(this, new Intent());
    }
}
