/*
 * Runs a password reset in two network round trips. Choosing the employer or candidate radio
 * button posts the typed e-mail and role to the secret-question endpoint. The Reset button then
 * posts MD5 hashes of a new random password and of the question and answer pair to the reset
 * endpoint. Each request runs run() on a worker thread, which saves the reply in a static field
 * and then signals the static handler to update the dialog. The static uri field tells both run()
 * and the handler which request is in flight, so it must be set before the thread starts. On
 * success the local user record is updated and passed to the registered callback.
 */
package com.SynoRo.developers4u.PopUps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;
import com.SynoRo.developers4u.UtilityFunctions.HexMD5;
import com.SynoRo.developers4u.UtilityFunctions.RandomAlphaNum;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class ResetPasswordFragment extends DialogFragment implements Runnable{	
	/**
	 * Static, like the other shared fields, so the static handler can reach it.
	 */
	private static DBHelper dbHelper;
	private static URI uri;
	private OnlineDataGeneric onlineDataGeneric;
	private Button BtnResetPassword, BtnResetPasswordCancel;
	private static TextView LblResetPasswordStatus;
	private static EditText TxtResetPasswordUserName;
	private RadioButton RdoResetPasswordEmployer, RdoResetPasswordCandidate;
	private static EditText TxtResetPasswordSecretQuestion;
	private static EditText TxtResetPasswordSecretAnswer;
	private static Context context;
	private Animation inAnimation, outAnimation;
	private long animInTime = 0, animOutTime = 0;
	/**
	 * Kept from resetPassword until the handler's OK click, where it is stored in the local user
	 * record.
	 */
	private static String randomPassword;
	private static UserObject userObject;
	private static D4uProgressDialog d4uProgressDialog;
	private Thread thread;
	/**
	 * Written by run() for the reset request. The handler treats 1 as success and any other value
	 * as failure.
	 */
	private static int integerResult;
	/**
	 * Either "Emp" or "Can". It is overwritten by the stored role in onCreate and by each radio
	 * click, and sent as the "Realm" field.
	 */
	private static String realm="Emp";
	/**
	 * Written by run() for the question request. An empty reply means no question was found.
	 */
	private static String stringResult="";
	private ImageButton ImgBtnHelp, ImgBtnResetPasswordAbout;
	/**
	 * Must be set through registerCallBack before a reset succeeds, because the handler's OK click
	 * calls it.
	 */
	private static IResetPasswordFragment iResetPasswordFragment;

	/**
	 * Loads the stored user so the role can preselect a radio button, and keeps the activity as
	 * the context the static handler uses for dialogs and session lookups.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		dbHelper = new DBHelper(getActivity());

		userObject = dbHelper.getUser();
		realm = userObject.getRole();

		context = getActivity(); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.reset_password_fragment, container);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		ImgBtnHelp = (ImageButton) v.findViewById(R.id.ImgBtnHelp);
		TxtResetPasswordUserName = (EditText) v.findViewById(R.id.TxtResetPasswordUserName);
		RdoResetPasswordEmployer = (RadioButton) v.findViewById(R.id.RdoResetPasswordEmployer);
		RdoResetPasswordCandidate = (RadioButton) v.findViewById(R.id.RdoResetPasswordCandidate);
		TxtResetPasswordSecretQuestion = (EditText) v.findViewById(R.id.TxtResetPasswordSecretQuestion);
		TxtResetPasswordSecretAnswer = (EditText) v.findViewById(R.id.TxtResetPasswordSecretAnswer);
		BtnResetPassword = (Button) v.findViewById(R.id.BtnResetPassword);
		LblResetPasswordStatus = (TextView) v.findViewById(R.id.LblResetPasswordStatus);
		BtnResetPasswordCancel = (Button) v.findViewById(R.id.BtnResetPasswordCancel);
		ImgBtnResetPasswordAbout = (ImageButton) v.findViewById(R.id.ImgBtnResetPasswordAbout);

		// The answer stays locked until the handler receives a non-empty question.
		TxtResetPasswordSecretAnswer.setEnabled(false);

		// setChecked does not fire the click listeners, so preselecting a role fetches nothing
		// until the user taps a button. A role other than "Emp" or "Can" leaves both buttons
		// unchecked.
		if (realm.equals("Emp"))
			RdoResetPasswordEmployer.setChecked(true);
		else
			if (realm.equals("Can"))
				RdoResetPasswordCandidate.setChecked(true);

		ImgBtnHelp.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DialogFragment helpPopup = new HelpPopUp();
				Bundle argsHelpPopUp = new Bundle();
				argsHelpPopUp.putString("contextSensitiveHelpMessage", getString(R.string.HelpResetPassword));
				helpPopup.setArguments(argsHelpPopUp);
				helpPopup.setCancelable(false);
				helpPopup.show(getActivity().getSupportFragmentManager(), "HelpPopUp");
			}
		});

		// The question is fetched only when the user name matches the e-mail pattern. Otherwise
		// the error is shown in the status label and in an alert, and realm still changes.
		RdoResetPasswordEmployer.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				realm ="Emp";

				if (!Patterns.EMAIL_ADDRESS.matcher(TxtResetPasswordUserName.getText()).matches())
				{
					LblResetPasswordStatus.setText(getString(R.string.ValidationErrorResetPWUserNameFirst));
					new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.ValidationErrorTitle))
					.setMessage(getString(R.string.ValidationErrorResetPWUserNameFirst))
					.setNeutralButton("OK", null).show();
				}
				else
					fetchSecretQuestion();
			}

		});

		
		RdoResetPasswordCandidate.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				realm ="Can";

				if (! Patterns.EMAIL_ADDRESS.matcher(TxtResetPasswordUserName.getText()).matches())
				{
					LblResetPasswordStatus.setText(getString(R.string.ValidationErrorResetPWUserNameFirst));
					new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.ValidationErrorTitle))
					.setMessage(getString(R.string.ValidationErrorResetPWUserNameFirst))
					.setNeutralButton("OK", null).show();
				}
				else
					fetchSecretQuestion();
			}

		});

		
		// A blank answer blocks the request. Nothing here checks that the question field is
		// filled.
		BtnResetPassword.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (TxtResetPasswordSecretAnswer.getText().toString().equals(""))
				{
					LblResetPasswordStatus.setText(getString(R.string.ValidationErrorResetPasswordQuestionNotEntered));
					new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.ValidationErrorTitle))			
					.setMessage(R.string.ValidationErrorResetPasswordQuestionNotEntered)
					.setNeutralButton("OK", null).show();
				}
				else
					resetPassword();
			}
		});


		BtnResetPasswordCancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{	
				getDialog().cancel();				
			}
			
		});


		ImgBtnResetPasswordAbout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DialogFragment aboutPopUp = new AboutPopUp();
				aboutPopUp.setCancelable(false);
				aboutPopUp.show(getActivity().getSupportFragmentManager(), "AboutPopUp");
			}

		});
		
				
		return v;
	}

	
	/**
	 * Receives the empty message sent at the end of run(). It picks the reply to show by comparing
	 * uri's URL with the session base plus each endpoint name.
	 */
	private static Handler handler = new Handler() //Handles message passing from the Thread
	{
		@Override
		public void handleMessage(Message msg)
		{

			// Dismissing first means the progress dialog closes on both the question path and the
			// reset path.
			if (d4uProgressDialog.isShowing())
				d4uProgressDialog.dismiss();

			try
			{
				if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost",context)+"getSecretQ.php"))
				{

					TxtResetPasswordSecretQuestion.setText(stringResult.trim());

					// On an empty reply the answer field is disabled again, so fetching for
					// another user who has no question relocks it.
					if (!stringResult.equals(""))
					{
						LblResetPasswordStatus.setText(context.getResources().getString(R.string.SecretQuestionRetrievedSuccess));
						new AlertDialog.Builder(context)
						.setTitle(context.getResources().getString(R.string.GenericSuccess))			
						.setMessage(R.string.SecretQuestionRetrievedSuccess)
						.setNeutralButton("OK", null).show();
						TxtResetPasswordSecretAnswer.setEnabled(true);
					}
					else
					{
						LblResetPasswordStatus.setText(context.getResources().getString(R.string.SecretQuestionRetrievedFailure));
						new AlertDialog.Builder(context)
						.setTitle(context.getResources().getString(R.string.GenericFailure))		
						.setMessage(R.string.SecretQuestionRetrievedFailure)
						.setNeutralButton("OK", null).show();
						TxtResetPasswordSecretAnswer.setEnabled(false);
					}
				}
				else
					if ((uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost",context)+"resetPW.php")))
					{
						if (integerResult == 1)
						{
							new AlertDialog.Builder(context)
							.setPositiveButton("OK", new DialogInterface.OnClickListener(){

								// The local record is only updated when the user taps OK. It
								// stores the plain random password, not its hash.
								@Override
								public void onClick(DialogInterface arg0, int arg1)
								{
									userObject.settUsername(TxtResetPasswordUserName.getText().toString());
									userObject.setRole(realm);
									userObject.setPassword(randomPassword);
									dbHelper.updateUser(userObject);
									LblResetPasswordStatus.setText(context.getResources().getString(R.string.ResetPasswordSuccess));
									iResetPasswordFragment.updateUnderlyingWidgetsFromResetPasswordFragment(userObject);
								}
								
							})
							.setMessage(context.getResources().getString(R.string.ResetPasswordSuccess))
							.setTitle(context.getResources().getString(R.string.GenericSuccess))
							.show();
						}
						else
						{
							new AlertDialog.Builder(context)
							.setTitle(context.getResources().getString(R.string.GenericFailure))		
							.setMessage(R.string.ResetPasswordFailure)
							.setNeutralButton("OK", null).show();
							LblResetPasswordStatus.setText(context.getResources().getString(R.string.ResetPasswordFailure));
						}
					}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
		}
	};


	/**
	 * Sends "TxtUN" and "Realm". uri must be assigned before the thread starts, because run() and
	 * the handler both branch on it. The progress dialog cannot be cancelled and stays until the
	 * handler or the timeout path dismisses it.
	 */
	private void fetchSecretQuestion()
	{
		String username = TxtResetPasswordUserName.getText().toString();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("TxtUN",username));
		nameValuePairs.add(new NameValuePair("Realm",realm));

		try
		{
			uri = new URI(DGSession.getSessionStr("HttpPost",getActivity())+"getSecretQ.php");
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}

		onlineDataGeneric = new OnlineDataGeneric(uri,nameValuePairs);
		d4uProgressDialog = new D4uProgressDialog(getActivity(), R.drawable.custom_progress_icon);
		d4uProgressDialog.setTitle(getString(R.string.RetrievingSecretQuestion));
		d4uProgressDialog.setCancelable(false);
		d4uProgressDialog.show();
		thread = new Thread(this);
		thread.start();
	}


	/**
	 * Builds both credential strings, hashes them, and posts them with the user name and realm to
	 * the reset endpoint on a worker thread.
	 */
	private void resetPassword()
	{
		userObject.settUsername(TxtResetPasswordUserName.getText().toString());
		userObject.setRole(realm);
		// Length of the new password in characters.
		int alphaNumerics = 18;
		randomPassword = RandomAlphaNum.generateRandomPassword(alphaNumerics);
		String pcredentials = userObject.getUsername().toLowerCase() + ":" + realm + ":" + randomPassword;
		// Both question and answer are lowercased before hashing, so the answer's letter case does
		// not affect the hash.
		String pqacredentials = TxtResetPasswordSecretQuestion.getText().toString().toLowerCase()+ ":" +TxtResetPasswordSecretAnswer.getText().toString().toLowerCase();

		try
		{
			pcredentials = HexMD5.getMD5Str(pcredentials);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			pqacredentials = HexMD5.getMD5Str(pqacredentials);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		String username = TxtResetPasswordUserName.getText().toString();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("TxtUN",username));
		nameValuePairs.add(new NameValuePair("Realm",realm));
		nameValuePairs.add(new NameValuePair("PCREDS",pcredentials));
		nameValuePairs.add(new NameValuePair("PQACREDS", pqacredentials));

		try {
		uri = new URI(DGSession.getSessionStr("HttpPost",getActivity())+"resetPW.php");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		onlineDataGeneric = new OnlineDataGeneric(uri,nameValuePairs);
		d4uProgressDialog = new D4uProgressDialog(getActivity(), R.drawable.custom_progress_icon);
		d4uProgressDialog.setTitle(getString(R.string.ResettingPassword));
		d4uProgressDialog.setCancelable(false);
		d4uProgressDialog.show();
		thread = new Thread(this);
		thread.start();		
	}

		
	/**
	 * Records the time at which the slide-in animation will have finished, for the wait in
	 * onResume.
	 */
	@Override
	public void onStart()
	{	
		super.onStart();
		inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);
		animInTime = AnimationUtils.currentAnimationTimeMillis() + inAnimation.getDuration();
	}

	/**
	 * Sizes the dialog to 90% of the screen in each direction; intValue truncates. For example,
	 * 1080x1920 becomes 972x1728. Display.getSize is only used from API 13, and older devices fall
	 * back to the deprecated width and height getters.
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

	/**
	 * Computes the slide-out end time from now, then blocks until it passes.
	 */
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
	 * Runs on the worker thread started by fetchSecretQuestion or resetPassword, and calls the
	 * blocking fetch that matches uri.
	 */
	@Override
	public void run()
	{
		try
		{
			if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost",getActivity())+"getSecretQ.php"))
			{
				stringResult = onlineDataGeneric.getStringFromOnlineSource();
			}
			else
				if (uri.toURL().toString().equals(DGSession.getSessionStr("HttpPost",getActivity())+"resetPW.php"))
				{		
					integerResult = onlineDataGeneric.getIntFromOnlineSource();
				}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (SocketTimeoutException e)
		{
			// run() executes on a worker thread; dialogs must be shown on the UI thread
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					d4uProgressDialog.dismiss();
					new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.NetworkTimeoutMessage))			
					.setMessage(getString(R.string.NetworkAlertMessage))
					.setNeutralButton("OK", null).show();
				}
			});
			// Returning here skips the handler message, so on a timeout the result fields keep
			// their previous values and nothing reads them.
			return;
		}
		
		// Hands control to the handler, which reads stringResult or integerResult depending on
		// uri.
		handler.sendEmptyMessage(0);
	}

	
	/**
	 * Stores the listener in a static field, so it is shared by every instance and the last one
	 * registered wins.
	 */
	public void registerCallBack(IResetPasswordFragment icb)
	{
		iResetPasswordFragment = icb;
	}


	/**
	 * Implemented by the host, which receives the updated user after a confirmed reset.
	 */
	public interface IResetPasswordFragment
	{
		void updateUnderlyingWidgetsFromResetPasswordFragment(UserObject userObject);
	}
}
