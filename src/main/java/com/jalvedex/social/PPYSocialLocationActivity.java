package com.jalvedex.social;

import android.view.Menu;
import android.view.MenuItem;

import com.jalvedex.si.N;
import com.jalvedex.si.bF;
import com.jalvedex.si.i;

public class PPYSocialLocationActivity extends bF {

    /**
     * Same options menu from i and same item handling by N as the friends screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        i.createOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        N.getInstance().onMenuItemSelected(this, item);
        return true;
    }
}
