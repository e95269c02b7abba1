/*
 * Shows a list of job search results passed in through the fragment arguments, and opens a detail
 * dialog for whichever result is picked. SearchForJobsResultsDynamicLayout builds the list from
 * the inflated view and the results, with this fragment as its listener. The picked item comes
 * back through postBackSelectedJobItemFromSearchForJobsResultsDynamicLayout. Sizing and the
 * animation waits follow the same pattern as ResetPasswordFragment.
 */
package com.SynoRo.developers4u.PopUps;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.SynoRo.developers4u.Adapters.SearchForJobsResultsDynamicLayout;
import com.SynoRo.developers4u.Adapters.SearchForJobsResultsDynamicLayout.ISearchForJobsResultsDynamicLayout;
import com.SynoRo.developers4u.DBObjects.JobSearchObject;
import com.SynoRo.developers4u.R;

import java.util.ArrayList;

public class SearchForJobsResultsPopUp extends DialogFragment implements ISearchForJobsResultsDynamicLayout
{
	/**
	 * Read from the "jobSearchObjects" argument. It stays null when no arguments are set and is
	 * passed on to the layout as it is.
	 */
	private ArrayList<JobSearchObject> jobSearchObjects;
	private Button BtnJobSearchResultsCancel;
	private TextView LblJobSearchResultsPopupTitle;
	private DialogFragment searchForJobsResultsSelectedPopUp;
	private SearchForJobsResultsDynamicLayout searchForJobsResultsDynamicLayout;
	/**
	 * This fragment, seen as the listener the dynamic layout reports selections to.
	 */
	private ISearchForJobsResultsDynamicLayout iSearchForJobsResultsDynamicLayout = this;
	private Animation inAnimation, outAnimation;
	private long animInTime = 0, animOutTime = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null)
		{
			jobSearchObjects = getArguments().getParcelableArrayList("jobSearchObjects");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.search_for_jobs_results_pop_up_fragment, container);

		BtnJobSearchResultsCancel = (Button) v.findViewById(R.id.BtnJobSearchResultsCancel);
		LblJobSearchResultsPopupTitle = (TextView) v.findViewById(R.id.LblJobSearchResultsPopupTitle);
		LblJobSearchResultsPopupTitle.setText("Job Search Results");

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);	//Removes the default title bar at the top.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;	//Controls how the dialog animates-in and out
					
		BtnJobSearchResultsCancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getDialog().cancel();
			}
			
		});

		
		ImageButton ImgBtnHelp = (ImageButton) v.findViewById(R.id.ImgBtnHelp);
		
		ImgBtnHelp.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View c)
			{
				DialogFragment helpPopup = new HelpPopUp();
				Bundle argsHelpPopUp = new Bundle();
				argsHelpPopUp.putString("contextSensitiveHelpMessage", getString(R.string.HelpSearchForJobsResultsPopUp));
				helpPopup.setArguments(argsHelpPopUp);
				helpPopup.setCancelable(false);
				helpPopup.show(getActivity().getSupportFragmentManager(), "HelpPopUp");
			}
		});
		

		// Built only after the view is inflated, since the layout receives the view along with the
		// results.
		searchForJobsResultsDynamicLayout = new SearchForJobsResultsDynamicLayout(iSearchForJobsResultsDynamicLayout, getActivity(), v, jobSearchObjects);
		
		
		return v;
	}
	

	@Override
	public void onStart()
	{	
		super.onStart();
		inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
		animInTime = AnimationUtils.currentAnimationTimeMillis() + inAnimation.getDuration();
	}	

	
	/**
	 * Uses 90% of the screen width and height, truncated to whole pixels, so a 720x1280 display
	 * gives 648x1152.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onResume()
	{
		super.onResume();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Double x, y;
	  
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point size = new Point();
			display.getSize(size);
			x = (size.x*0.9);
			y = (size.y*0.9);
		}
		else
		{
			x=display.getWidth()*0.9;
			y=display.getHeight()*0.9;
		}

		getDialog().getWindow().setLayout(x.intValue(), y.intValue());
		//Waits until the in-animation duration has elapsed
		while (AnimationUtils.currentAnimationTimeMillis() < animInTime);
	}

	
	@Override
	public void onStop()
	{	
		super.onStop();
		outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top);
		animOutTime = AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration();
		//Waits until the out-animation duration has elapsed
		while (AnimationUtils.currentAnimationTimeMillis() < animOutTime);
	}


	/**
	 * Called by the dynamic layout with the chosen result. The result is passed under
	 * "jobSearchObject" to a new detail dialog, which can be cancelled, unlike the help pop-up.
	 * The detail dialog is shown through the activity's fragment manager, not this dialog's.
	 */
	@Override
	public void postBackSelectedJobItemFromSearchForJobsResultsDynamicLayout(JobSearchObject selectedJobItem)
	{
		searchForJobsResultsSelectedPopUp = new SearchForJobsResultsSelectedPopUp();
		Bundle args = new Bundle();
		args.putParcelable("jobSearchObject", selectedJobItem);
		searchForJobsResultsSelectedPopUp.setArguments(args);
		searchForJobsResultsSelectedPopUp.setCancelable(true);
		searchForJobsResultsSelectedPopUp.show(getActivity().getSupportFragmentManager(), "SearchForJobsResultsSelectedPopUp");
	}
}
