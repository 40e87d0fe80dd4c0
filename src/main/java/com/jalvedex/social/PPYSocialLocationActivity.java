package com.jalvedex.social;

import android.view.Menu;
import android.view.MenuItem;

import com.jalvedex.si.LocationWebActivity;
import com.jalvedex.si.OptionsMenu;
import com.jalvedex.si.SocialNavigator;

public class PPYSocialLocationActivity extends LocationWebActivity {

    /**
     * Same options menu from OptionsMenu and same item handling by SocialNavigator as the friends
     * screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        OptionsMenu.createOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        SocialNavigator.getInstance().onMenuItemSelected(this, item);
        return true;
    }
}
