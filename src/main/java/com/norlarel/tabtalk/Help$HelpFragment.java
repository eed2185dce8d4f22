package com.norlarel.tabtalk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norlarel.tabtalk.util.Preferences;

/**
 * List of help pages. In two-pane layouts the selection stays highlighted and its page loads
 * beside the list.
 */
public class Help$HelpFragment extends ListFragment
{

    boolean twoPane;
    int selectedIndex = 0;

    /**
     * Processes an item selection.
     */
    private void openHelpPage(int index)
    {
        final String fileName;
        // Stored before the shift below, so it matches the visible list position that is saved and
        // restored.
        this.selectedIndex = index;

        // Without the flag the list hides entry 6, so later positions are shifted by one.
        if (!StoreType.hasLicenseFlag() && index >= 6)
        {
            // For example, visible position 6 maps to file index 7.
            index++;
        }

        // Indexes 0 and 8, counted after the shift, are chosen in code. The rest come from
        // help_html_file by index.
        if (index == 0)
        {
            fileName = StoreType.getHelpFile(StoreType.current());
        }
        else if (index == 8)
        {
            Preferences.getInstance(this.getActivity());
            // Type 2 selects settings_phone.html; any other type selects settings_tablet.html.
            fileName = (Preferences.getType() == 2) ?
                "settings_phone.html" : "settings_tablet.html";
        }
        else
        {
            final String[] files = this.getResources().getStringArray(R.array.help_html_file);
            fileName = files[index];
        }

        // Show the selection.
        final String url = "file:///android_asset/" + fileName;

        // In two-pane mode load the page into the content fragment, otherwise open a new activity.
        final Help$HelpContentFragment helpContentFragment =
            (Help$HelpContentFragment) this.getFragmentManager().findFragmentById(R.id.content);

        // The content fragment is used only when present and in the layout. Otherwise
        // Help$HelpContent starts with the URL as its data.
        if (helpContentFragment != null && helpContentFragment.isInLayout())
        {
            helpContentFragment.loadPage(url);
        }
        else
        {
            final Intent helpIntent = new Intent(this.getActivity(), Help$HelpContent.class);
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

        final String[] titles = this.getResources().getStringArray(R.array.help_html_title);
        final String[] list;
        if (StoreType.hasLicenseFlag())
        {
            list = titles;
        }
        else
        {
            // Without the flag, title 6 is dropped and needs at least seven titles. For example,
            // 10 titles become 9, with titles 7–9 moved to positions 6–8.
            list = new String[titles.length - 1];
            System.arraycopy(titles, 0, list, 0, 6);
            System.arraycopy(titles, 7, list, 6, list.length - 6);
        }

        this.setListAdapter(new ArrayAdapter<>(
            this.getActivity(), R.layout.simple_list_item_activated_compat, list));
        final View view = this.getActivity().findViewById(R.id.content);
        // Two-pane when the activity has a visible content view.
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
                // "mms" and "new" preselect positions 3 and 1. Any other file keeps position 0.
                if ("mms".equals(intentFile))
                {
                    this.selectedIndex = 3;
                }
                else if ("new".equals(intentFile))
                {
                    this.selectedIndex = 1;
                }

                // In single-pane mode a requested file opens its page at once. Two-pane mode opens
                // it below.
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
            // Runs in two-pane mode after recreation too, so the saved selection is shown again.
            this.openHelpPage(this.selectedIndex);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in c(Bundle) so the same entry reopens after recreation.
        outState.putInt("curChoice", this.selectedIndex);
    }

}
