package com.SynoRo.developers4u.PopUps;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.SynoRo.developers4u.Adapters.SkillsPlatformsDynamicLayout;
import com.SynoRo.developers4u.R;

/**
 * <p>
 * Note this is a pop up to present a developer with a dynamic list of strings
 * that is populated onto a dynamic layout for user selection.
 * </p>
 * 
 */
public class SkillsPlatformsPopUp extends DialogFragment implements
		SkillsPlatformsDynamicLayout.ISkillsPlatformsDynamicListView {
	private ISkillsPlatformsPopUp iSkillsPlatformsPopUp;
	private SkillsPlatformsDynamicLayout.ISkillsPlatformsDynamicListView iSkillsPlatformsDynamicListView = this;

	private TextView LblSkillsPlatformsListPopupTitle;

	private SkillsPlatformsDynamicLayout skillsPlatformsDynamicListView;

	private String[] skillsPlatforms;
	private String[] skillsPlatformsSelected;

	private Button BtnSkillsPlatformsListPopupCommit;

	private String launchedFromContext;

	private Animation inAnimation;
	private Animation outAnimation;
	private long animInTime = 0;
	private long animOutTime = 0;

	/**
	 * Callback interface used to post the selected skills/platforms back to the implementing class.
	 * 
	 * 
	 */
	public interface ISkillsPlatformsPopUp {
		public void postBackFromSkillsPlatformsPopUp(String[] postBackStringArray);
	}

	/**
	 * This is a setter method that can register callbacks between this class and a implementing class
	 * 
	 * @param iSkillsPlatformsPopUp an interface
	 * 
	 * @return void
	 */
	public void registerCallBack(ISkillsPlatformsPopUp iSkillsPlatformsPopUp) {
		this.iSkillsPlatformsPopUp = iSkillsPlatformsPopUp;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) // Capture the parameters passed into this fragment
		{
			skillsPlatforms = getArguments().getStringArray(
					"skillsPlatforms");

			skillsPlatformsSelected = getArguments()
					.getStringArray("skillsPlatformsSelected");

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.skills_pop_up_fragment, container);

		BtnSkillsPlatformsListPopupCommit = (Button) view
				.findViewById(R.id.BtnSkillsPlatformsListPopupCommit);

		LblSkillsPlatformsListPopupTitle = (TextView) view
				.findViewById(R.id.LblSkillsPlatformsListPopupTitle);

		// The title comes from the host activity's intent extra "DialogTitle", not from the
		// fragment arguments.
		LblSkillsPlatformsListPopupTitle.setText(getActivity().getIntent()
				.getStringExtra("DialogTitle"));

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		BtnSkillsPlatformsListPopupCommit
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only closes the dialog; this button posts nothing back through the
						// callback.
						getDialog().cancel();
					}
				});

		launchedFromContext = getActivity().getIntent().getStringExtra(
				"SkillsPlatforms");

		// Requires the host activity's intent to carry a "SkillsPlatforms" extra; if it is absent
		// this throws. Values other than "Skills" or "Platforms" leave the button's layout text
		// unchanged.
		if (launchedFromContext.equals("Skills")) {
			BtnSkillsPlatformsListPopupCommit
					.setText("Populate Form With Skills");
		} else if (launchedFromContext.equals("Platforms")) {
			BtnSkillsPlatformsListPopupCommit
					.setText("Populate Form With Platforms");
		}

		ImageButton ImgBtnHelp = (ImageButton) view
				.findViewById(R.id.ImgBtnHelp);
		ImgBtnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment popUpFragmentHelp = new HelpPopUp();
				Bundle args = new Bundle();
				args.putString("contextSensitiveHelpMessage",
						getString(R.string.HelpPostJobsSkillsAndPlatformsPopUp));
				popUpFragmentHelp.setArguments(args);
				popUpFragmentHelp.setCancelable(false);
				popUpFragmentHelp.show(getActivity()
						.getSupportFragmentManager(), "HelpPopUp");
			}
		});

		// This fragment passes itself as the layout's listener, so selections come back through
		// postBackSkillsPlatformsFromSkillsPlatformsDynamicListView.
		skillsPlatformsDynamicListView = new SkillsPlatformsDynamicLayout(
				iSkillsPlatformsDynamicListView, getActivity(), view,
				skillsPlatforms);

		// Pre-checks the entries passed in as "skillsPlatformsSelected"; the array is null if that
		// argument was not supplied.
		skillsPlatformsDynamicListView.setChecked(skillsPlatformsSelected);

		return view;
	}

	@Override
	public void onStart() {

		super.onStart();
		inAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.abc_slide_in_bottom);
		animInTime = AnimationUtils.currentAnimationTimeMillis()
				+ inAnimation.getDuration();

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		// The following two lines set the pop up width and height based on the
		// device screen estate
		// and also the actual measurements required to fully show the screen.
		super.onResume();
		double scrWidthPercentage = 0.90;
		double scrHeightPercentage = 0.90;
		Display scrDisp = getActivity().getWindowManager().getDefaultDisplay();
		Double scrWidth;
		Double scrHeight;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			scrDisp.getSize(size); // Store the display size in a point
			// Sizes the window to 90% of the display. For example, 720×1280 gives 648×1152 once
			// truncated by intValue below.
			scrWidth = scrWidthPercentage * size.x; // get display
																// width
			scrHeight = scrHeightPercentage * size.y; // get display
																// height

		} else {
			scrWidth = scrWidthPercentage * scrDisp.getWidth();
			scrHeight = scrHeightPercentage * scrDisp.getHeight();

		}

		getDialog().getWindow().setLayout(scrWidth.intValue(),
				scrHeight.intValue());
		// Blocks the UI thread until the slide-in end time recorded in onStart passes. A value of
		// 0 means no wait.
		while (AnimationUtils.currentAnimationTimeMillis() < animInTime) {
			;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		outAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.abc_slide_out_top);
		animOutTime = AnimationUtils.currentAnimationTimeMillis()
				+ outAnimation.getDuration();
		// Holds the UI thread for the full slide-out duration computed just above before the stop
		// returns.
		while (AnimationUtils.currentAnimationTimeMillis() < animOutTime) {
			;
		}

	}

	@Override
	public void postBackSkillsPlatformsFromSkillsPlatformsDynamicListView(
			String[] skillsPlatformsRecievedFromSkillsPlatformsDynamicLayout) {
		// registerCallBack must have been called before the layout posts back, otherwise this
		// throws. The dialog closes only after the callback returns.
		iSkillsPlatformsPopUp
				.postBackFromSkillsPlatformsPopUp(skillsPlatformsRecievedFromSkillsPlatformsDynamicLayout);

		getDialog().cancel();
	}

	/**
	 * This setter method sets the check state of passed in skills platforms
	 * 
	 * @param array of string
	 * 
	 * @return void
	 */

	public void setCheckedInDynamicLayout(String[] YourSkillsYourPlatforms) {
		// Valid only after onCreateView has built the layout; before that the field is null.
		skillsPlatformsDynamicListView.setChecked(YourSkillsYourPlatforms);

	}
}
