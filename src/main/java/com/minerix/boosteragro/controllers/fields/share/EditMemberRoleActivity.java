/*
 * Hosts the screen for editing one field member's role. onCreate sets the layout and the Up arrow,
 * then puts EditMemberRoleFragment into the container and titles the action bar, using the current
 * field's name from the BoosterAgro singleton as subtitle when a field is set. Each resume logs a
 * screen-view event, and both the Up arrow and the back key leave the activity.
 */
package com.minerix.boosteragro.controllers.fields.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.minerix.boosteragro.R;
import com.minerix.boosteragro.controllers.commons.BaseActivity;
import com.minerix.boosteragro.controllers.fields.share.pages.EditMemberRoleFragment;
import com.minerix.boosteragro.data.BoosterAgro;
import com.minerix.boosteragro.data.FirebaseTracker;
import com.minerix.boosteragro.models.field.Field;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EditMemberRoleActivity extends BaseActivity {

    public static Intent getIntent(AppCompatActivity activity){
        return new Intent(activity, EditMemberRoleActivity.class);
    }

    private FirebaseTracker mFirebaseTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_role);
        // getSupportActionBar returns null when the theme gives no action bar; the resulting
        // exception is caught and printed so creation goes on.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        mFirebaseTracker = FirebaseTracker.getInstance(this);
        loadFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        mFirebaseTracker.trackEvent(FirebaseAnalytics.Event.SCREEN_VIEW,
                FirebaseAnalytics.Param.SCREEN_NAME, "Edit Member Role");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true; only Up acts, and it goes through
        // onBackPressed.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    private void loadFragment() {
        Fragment fieldFragment = EditMemberRoleFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fieldFragment,
                        EditMemberRoleFragment.class.getSimpleName())
                .addToBackStack(null)
                .commit();

        getSupportActionBar().setTitle(getString(R.string.update_member));
        final Field field = BoosterAgro.getInstance().getField();
        if (field != null) {
            getSupportActionBar().setSubtitle(field.getName());
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment transaction was added to the back stack, so super only pops it, which would
        // leave an empty container; finish then closes the activity so one press leaves the
        // screen.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
