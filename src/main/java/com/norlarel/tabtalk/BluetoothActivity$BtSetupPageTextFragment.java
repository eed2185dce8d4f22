package com.norlarel.tabtalk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A text page of the Bluetooth setup wizard, showing the intro title and text for its page.
 */
public class BluetoothActivity$BtSetupPageTextFragment extends Fragment {

  private int pageIndex;
  
  /**
   * Factory method for this fragment class. Constructs a new fragment for the given page number.
   */
  public static BluetoothActivity$BtSetupPageTextFragment newInstance(int page) {
    BluetoothActivity$BtSetupPageTextFragment fragment = new BluetoothActivity$BtSetupPageTextFragment();
    Bundle args = new Bundle();
    // The "page" key must match the one read in onCreate(Bundle).
    args.putInt("page", page);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout containing a title and body text.
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_text, container, false);

    // Only page 0 gets the first title and text; any other index gets the second pair.
    int title = pageIndex == 0 ? R.string.bt_setup_intro_title_1 : R.string.bt_setup_intro_title_2;
    int text = pageIndex == 0 ? R.string.bt_setup_intro_text_1 : R.string.bt_setup_intro_text_2;

    TextView view = (TextView) rootView.findViewById(android.R.id.title);
    view.setText(title);
    
    view = (TextView) rootView.findViewById(android.R.id.content);
    view.setText(text);
    
    return rootView;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The index comes from the arguments set in newInstance, not from the saved state.
    pageIndex = getArguments().getInt("page");
  }

}
