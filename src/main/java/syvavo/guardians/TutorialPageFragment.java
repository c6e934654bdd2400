package syvavo.guardians;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One tutorial page, inflated from tutorial_page_<type>; a tap on it plays a random phrase.
 */
public class TutorialPageFragment extends Fragment implements View.OnClickListener {
	/**
	 * The type travels in the arguments, so it survives the framework recreating the fragment.
	 */
	static TutorialPageFragment newInstance(int type) {
		final TutorialPageFragment fragment = new TutorialPageFragment();
		final Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Type 3 looks up the layout named tutorial_page_3.
		final int layout = valrarix._engine30.AppContext.getResourceId("tutorial_page_" + getArguments().getInt("type"), "layout");
		final View view = inflater.inflate(layout, container, false);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Goes through the static TutorialActivity.instance, so that activity must be set when a
		// page is tapped.
		TutorialActivity.instance.playRandomPhrase();
	}
}
