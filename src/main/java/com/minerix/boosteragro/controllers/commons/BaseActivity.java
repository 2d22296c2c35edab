/*
 * Gives activities a shared layout setup. setContentView inflates the layout itself so
 * setupToolbar can look for the toolbar view before the content is attached. It then binds
 * ButterKnife views once the content is in place.
 */
package com.minerix.boosteragro.controllers.commons;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.minerix.boosteragro.R;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    public Toolbar mToolbar;

    @Override
    public void setContentView(int layoutResID) {
        View contentView = getLayoutInflater().inflate(layoutResID, null);
        setupToolbar(contentView);
        super.setContentView(contentView);
        ButterKnife.bind(this);
    }

    public void setupToolbar(View contentView) {
        mToolbar = contentView.findViewById(R.id.toolbar);
        // Layouts without a toolbar view only log an error, and the support action bar is left
        // unset.
        if (mToolbar == null) {
            Log.e(TAG, "Cannot configure the toolbar as it came null in BaseActivity.setupToolbar");
            return;
        }

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
    }
}
