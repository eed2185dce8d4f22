package com.norlarel.tabtalk;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

/**
 * Activity that shows the content of the given help URL.
 */
public class Help$HelpContent extends FragmentActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.help_view_fragment);

        // The launching intent must carry the page URL as its data; without it this line throws.
        final String url = this.getIntent().getData().toString();

        final Help$HelpContentFragment helpContentFragment = (Help$HelpContentFragment) this.getSupportFragmentManager().findFragmentById(R.id.content);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // loadPage does nothing while the fragment's WebView has not been created.
        helpContentFragment.loadPage(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final boolean handled;
        if (item.getItemId() == android.R.id.home)
        {
            this.finish();
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }
        return (handled);
    }

}
