/*
 * Implements the help screens: Help hosts a list of topics, and picking one loads a bundled HTML
 * asset either into a content pane beside the list or into a separate HelpContent activity.
 * HelpFragment builds the list from string arrays, hiding one title when StoreType reports no
 * license flag, and maps list positions back to array indexes to choose the file. HelpContent
 * takes the page URL from its intent data and passes it to its HelpContentFragment, whose WebView
 * is paused and resumed along with the fragment. Help's own menu adds an about dialog with
 * clickable links.
 */
package com.norlarel.tabtalk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlarel.tabtalk.util.Preferences;

/**
 * Activity that shows the help file.
 */
public class Help extends FragmentActivity
{

    /**
     * HelpFragment reads the file extra: "mms" and "new" preselect an entry, and any other
     * value selects the first.
     */
    public static Intent createIntent(Context context, String file)
    {
        // The extra is read by HelpFragment.onActivityCreated when no saved state exists.
        final Intent intent = new Intent(context, Help.class);
        intent.putExtra("file", file);

        return (intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.help);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Shows the up arrow, which onOptionsItemSelected handles by finishing.
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_help, menu);

        return (true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final boolean handled;
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home)
        {
            this.finish();
            handled = true;
        }
        else if (itemId == R.id.options_about)
        {
            // The about string is parsed as HTML so its links become clickable spans.
            final Spanned html = Html.fromHtml(this.getString(R.string.about));
            final Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(html)
                .setCancelable(false)
                .setIcon(R.drawable.icon)
                .setTitle("Tablet Talk")
                .setPositiveButton(R.string.okay, new HelpCancelClickListener(this))
                .create();

            // The message view exists only once the dialog is shown, so link handling is set up
            // after show.
            dialog.show();
            dialog.findViewById(android.R.id.message).setClickable(true);
            final TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
            // LinkMovementMethod makes the links in the message respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return (handled);

    }

	/**
	 * Activity that shows the content of the given help URL.
	 */
	public static class HelpContent extends FragmentActivity
	{

	    @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);

	        this.setContentView(R.layout.help_view_fragment);

	        final String url = this.getIntent().getData().toString();

	        // The layout must contain a HelpContentFragment with the id content, since loadPage is
	        // called on it directly.
	        final HelpContentFragment helpContentFragment = (HelpContentFragment) this.getSupportFragmentManager().findFragmentById(R.id.content);

	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        {
	            this.getActionBar().setDisplayHomeAsUpEnabled(true);
	        }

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

	/**
	 * This fragment shows the content of the help file.
	 */
	public static class HelpContentFragment extends Fragment
	{

	    /**
	     * Null until onCreateView; loadPage, onResume and onPause do nothing while it is null.
	     */
	    private WebView webView;

	    /**
	     * Creates a new HelpContentFragment.
	     */
	    public HelpContentFragment()
	    {
	        // The WebView is created together with the fragment's view.
	        this.webView = null;
	    }

	    @Override
	    public final View onCreateView(
	        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	    {
	        this.webView = (WebView) inflater.inflate(R.layout.help_view, container, false);
	        final WebSettings settings = this.webView.getSettings();
	        // JavaScript and zoom are enabled for the help pages; text autosizing is set only on
	        // KitKat and later.
	        settings.setJavaScriptEnabled(true);
	        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	        settings.setBuiltInZoomControls(true);
	        settings.setSupportZoom(true);

	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	        {
	            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
	        }

	        return (this.webView);
	    }

	    /**
	     * Load the given URL into this fragment.
	     */
	    public final void loadPage(String url)
	    {
	        // A call made before the view exists is dropped, not queued.
	        if (this.webView != null)
	        {
	            this.webView.loadUrl(url);
	        }
	    }

	    @Override
	    public final void onResume()
	    {
	        super.onResume();
	        if (this.webView != null)
	        {
	            this.webView.onResume();
	        }
	    }

	    @Override
	    public final void onPause()
	    {
	        /* Pause the WebView while the fragment is paused. */
	        if (this.webView != null)
	        {
	            // Pauses the WebView before super.onPause, the reverse of onResume, which resumes
	            // it after super.
	            this.webView.onPause();
	        }
	        super.onPause();
	    }

	}

	public static class HelpFragment extends ListFragment
	{

	    /**
	     * True when the activity shows a visible content pane; then pages load beside the list and
	     * the chosen entry is highlighted.
	     */
	    boolean twoPane;
	    /**
	     * Position in the displayed list rather than in the title array; saved as curChoice.
	     */
	    int selectedIndex = 0;

	    /**
	     * Processes an item selection.
	     */
	    private void openHelpPage(int index)
	    {
	        final String fileName;
	        // Stored before the shift below, so the saved and highlighted index match the
	        // displayed list.
	        this.selectedIndex = index;

	        // Without the flag the list hides entry 6, so later positions are shifted by one.
	        if (!StoreType.hasLicenseFlag() && index >= 6)
	        {
	            // Example: without the flag, list position 6 becomes array index 7 and position 7
	            // becomes 8.
	            index++;
	        }

	        // Indexes 0 and 8 are picked in code rather than from help_html_file: 0 depends on the
	        // current store type, 8 on Preferences.getType, where 2 gives settings_phone.html and
	        // any other value settings_tablet.html.
	        if (index == 0)
	        {
	            fileName = StoreType.getHelpFile(StoreType.current());
	        }
	        else if (index == 8)
	        {
	            Preferences.getInstance(this.getActivity());
	            fileName = (Preferences.getType() == 2) ?
	                "settings_phone.html" : "settings_tablet.html";
	        }
	        else
	        {
	            final String[] files = this.getResources().getStringArray(R.array.help_html_file);
	            // Other indexes come from help_html_file, so its entries must line up with
	            // help_html_title.
	            fileName = files[index];
	        }

	        // Show the selection.
	        final String url = "file:///android_asset/" + fileName;

	        // In two-pane mode load the page into the content fragment, otherwise open a new activity.
	        final HelpContentFragment helpContentFragment =
	            (HelpContentFragment) this.getFragmentManager().findFragmentById(R.id.content);

	        // The content fragment is used only when present and in the layout. Otherwise
	        // HelpContent starts with the URL as its data.
	        if (helpContentFragment != null && helpContentFragment.isInLayout())
	        {
	            helpContentFragment.loadPage(url);
	        }
	        else
	        {
	            final Intent helpIntent = new Intent(this.getActivity(), HelpContent.class);
	            helpIntent.setData(Uri.parse(url));
	            this.startActivity(helpIntent);
	        }
	    }

	    @Override
	    public final void onListItemClick(ListView l, View v, int position, long id)
	    {
	        this.openHelpPage(position);
	    }

	    @Override
	    public final void onActivityCreated(Bundle savedInstanceState)
	    {
	        super.onActivityCreated(savedInstanceState);

	        // Builds the list, detects two-pane mode, then picks the starting position: a saved
	        // choice wins, then the file extra, otherwise 0.
	        final String[] titles = this.getResources().getStringArray(R.array.help_html_title);
	        final String[] list;
	        if (StoreType.hasLicenseFlag())
	        {
	            list = titles;
	        }
	        else
	        {
	            // Drops title 6: copies titles 0 to 5, then title 7 onward into positions 6 and
	            // up, e.g. 10 titles become 9.
	            list = new String[titles.length - 1];
	            System.arraycopy(titles, 0, list, 0, 6);
	            System.arraycopy(titles, 7, list, 6, list.length - 6);
	        }

	        this.setListAdapter(new ArrayAdapter<>(
	            this.getActivity(), R.layout.simple_list_item_activated_compat, list));
	        final View view = this.getActivity().findViewById(R.id.content);
	        // Two-pane only when the content container exists and is visible.
	        this.twoPane = (view != null && view.getVisibility() == View.VISIBLE);

	        if (savedInstanceState != null)
	        {
	            this.selectedIndex = savedInstanceState.getInt("curChoice", 0);
	        }
	        else
	        {
	            final String intentFile = this.getActivity().getIntent().getStringExtra("file");
	            if (intentFile != null)
	            {
	                // "mms" and "new" preselect positions 3 and 1; any other value keeps position
	                // 0.
	                if ("mms".equals(intentFile))
	                {
	                    this.selectedIndex = 3;
	                }
	                else if ("new".equals(intentFile))
	                {
	                    this.selectedIndex = 1;
	                }

	                // In single-pane mode any file extra opens its page in HelpContent at once,
	                // including the default position 0.
	                if (!this.twoPane)
	                {
	                    this.openHelpPage(this.selectedIndex);
	                }
	            }
	        }

	        if (this.twoPane)
	        {
	            // In two-pane mode, show the selection we already have, and turn
	            // highlighting on.
	            this.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	            this.getListView().setItemChecked(this.selectedIndex, true);
	            // Loads the chosen page into the content pane, which for a restored instance is
	            // the saved choice.
	            this.openHelpPage(this.selectedIndex);
	        }
	    }

	    @Override
	    public final void onSaveInstanceState(Bundle outState)
	    {
	        super.onSaveInstanceState(outState);
	        // Read back in onActivityCreated when the fragment is recreated.
	        outState.putInt("curChoice", this.selectedIndex);
	    }

	}
}
