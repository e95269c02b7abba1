/*
 * Shows a dialog with the details of one job, passed in as a JobSearchObject argument, and lets
 * the signed-in developer apply for it. onCreate reads the argument, onCreateView fills the fields
 * and wires the buttons, and the Apply button calls applyForJob. applyForJob posts the employer,
 * job and candidate ids to an online script on a new thread that uses this fragment as its
 * Runnable. run stores the integer reply in the static intReult and messages the static handler,
 * which dismisses the static progress dialog and picks an alert from that reply. Because context,
 * the progress dialog and the result are static, every instance shares them and sees whichever
 * values were written last.
 */
package com.SynoRo.developers4u.PopUps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.JobSearchObject;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Note this is a pop up to present a developer with more detailed information with regards to a job he wants to apply
 * for. Here an implementation of the Runnable interface is used to call an online php script to effect the applying for job 
 * function.
 * </p>
 * 
 */
public class SearchForJobsResultsSelectedPopUp extends DialogFragment implements Runnable {
	/**
	 * Set in onCreate and read by the static handler to build its alerts; it is static because the
	 * handler has no instance to read it from.
	 */
	private static Context context;
	/**
	 * Created in onCreateView, shown by applyForJob and dismissed by the handler once run has
	 * finished.
	 */
	private static D4uProgressDialog d4uProgressDialog;

	private EditText TxtJobSearchSelectedJobDescription;
	private EditText TxtJobSearchSelectedJobBody;
	private Button BtnJobSearchSelectedApply;
	private Button BtnJobSearchSelectedCancel;
	private TextView LblJobSearchSelectedLocationDateInformation;

	private boolean isNetAvailable;
	private URI uri;
	private OnlineDataGeneric onlineDataGeneric;
	private Thread thread;
	/**
	 * Reply from the apply script, written by run on the worker thread and read by the handler on
	 * its looper thread.
	 */
	private static int intReult;
	private DBHelper dbHelper;
	private JobSearchObject jobSearchObject;
	private Animation inAnimation;
	private Animation outAnimation;
	/**
	 * Absolute times on the animation clock, set in onStart and onStop, that onResume and onStop
	 * wait for.
	 */
	private long animInTime = 0;
	private long animOutTime = 0;

	/**----------------------------------------------------------------------------------------------
	 * handler a handler that receives the message sent from this class to handle the execution of the UI 
	 * affected						 tasks
	 * -----------------------------------------------------------------------------------------------*/
	private	static Handler handler = new Handler(){
        // Handler() with no argument binds to the looper of the thread that initializes this
        // class. The empty message carries no data, so the outcome comes only from the static
        // intReult.
        @Override           
        public void handleMessage(Message msg){
        	 
        	// The dialog is dismissed only while it is showing.
        	if ( d4uProgressDialog.isShowing() )
        		d4uProgressDialog.dismiss();
        	
        	// 1062 and 1 are the only replies that raise an alert; any other value, such as the 0
        	// set on a timeout, stops once the progress dialog has been dismissed.
        	if ( intReult == 1062 ){
        		new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.GenericAlertTitle) )
        		   .setMessage(context.getResources().getString(R.string.AppliedAlreadyMessage)).setNeutralButton("OK", null).show();
        	}
        	else if ( intReult == 1 ){
        		new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.GenericSuccess) )
			       .setMessage(context.getResources().getString(R.string.ApplicationSuccessfulMessage)).setNeutralButton("OK", null).show();
        		
        	}
				
	    }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored in the static field so that the handler can build dialogs after this method
		// returns.
		context = this.getActivity();
		
		// The job is expected under the key jobSearchObject; onCreateView reads its fields without
		// a null check.
		if ( getArguments() != null )  
			jobSearchObject = getArguments().getParcelable("jobSearchObject");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_search_for_jobs_results_selected_pop_up,
				container);

		TxtJobSearchSelectedJobDescription = (EditText) view.findViewById(R.id.TxtJobSearchSelectedJobDescription);
		TxtJobSearchSelectedJobBody = (EditText) view.findViewById(R.id.TxtJobSearchSelectedJobBody);
		BtnJobSearchSelectedApply = (Button) view.findViewById(R.id.BtnJobSearchSelectedApply);
		BtnJobSearchSelectedCancel = (Button) view.findViewById(R.id.BtnJobSearchSelectedCancel);
		LblJobSearchSelectedLocationDateInformation = (TextView) view.findViewById(R.id.LblJobSearchSelectedLocationDateInformation);
		// Recreated on each view build and stored in the static field that the handler dismisses.
		d4uProgressDialog = new D4uProgressDialog(getActivity(), R.drawable.custom_progress_icon);

		dbHelper = new DBHelper(getActivity());

		// Window.requestFeature has to run before the dialog's window receives its content, which
		// the fragment adds only after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;	 

		// Tapping either text field repeats its full text in an alert.
		TxtJobSearchSelectedJobDescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.LabelJobDescription)).setMessage(TxtJobSearchSelectedJobDescription.getText().toString()).setNeutralButton("OK", null).show();
			}
		});

		TxtJobSearchSelectedJobBody.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.LabelJobBody)).setMessage(TxtJobSearchSelectedJobBody.getText().toString()).setNeutralButton("OK", null).show();
			}
		});

		BtnJobSearchSelectedApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyForJob();
			}
		});

		BtnJobSearchSelectedCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().cancel();
			}
		});

		TxtJobSearchSelectedJobDescription.setText(jobSearchObject.getJobDesc());
		TxtJobSearchSelectedJobBody.setText(jobSearchObject.getJobBody());
		// For post code AB1 the label reads "Post Code: AB1", then the last-updated date and the
		// creation date, each on its own line.
		String information = "Post Code: " + jobSearchObject.getPostCode() + "\nLast Updated: " + jobSearchObject.getLastUpdated() + "\nDate Created: " + jobSearchObject.getDateCreated();
		LblJobSearchSelectedLocationDateInformation.setText(information);
		
		ImageButton ImgBtnHelp = (ImageButton) view.findViewById(R.id.ImgBtnHelp);
		ImgBtnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment popUpFragmentHelp = new HelpPopUp();
				Bundle args = new Bundle();
				args.putString("contextSensitiveHelpMessage",getString(R.string.HelpSearchForJobsResultsSelectedJobPopUp));
				popUpFragmentHelp.setArguments(args);
				popUpFragmentHelp.setCancelable(false);
				popUpFragmentHelp.show(getActivity().getSupportFragmentManager(), "HelpPopUp");
			}
		});

		return view;
	}
	
	/**----------------------------------------------------------------------------------------------
	 * applyForJob this method firstly calls a utility class function to check for network connectivity
	 * if present the method then calls an online php script to apply for a job
	 * 
	 * @return void 
	 * -----------------------------------------------------------------------------------------------*/
	public void applyForJob(){

	// Connectivity is checked on every tap, so a connection lost since the last tap gives the
	// network alert instead of a request.
	isNetAvailable = MyNetUtils.isNetworkAvailable(getActivity()); //net connectivity check

	if (isNetAvailable){
     // Three form fields are sent, each id as a decimal string; the candidate id comes from the
     // user stored in the local database.
     List<NameValuePair> postData = new ArrayList<NameValuePair>();
     postData.add(new NameValuePair("PEmpID",Integer.toString(jobSearchObject.getEmpID())));
     postData.add(new NameValuePair("PJobID",Integer.toString(jobSearchObject.getJobID())));
     postData.add(new NameValuePair("PCanID",Integer.toString(dbHelper.getUser().getID())));

     try {
	 // The script URL is the session string stored under HttpPost with applyForJob.php appended to
	 // it.
	 uri = new URI( DGSession.getSessionStr("HttpPost",getActivity()) + "applyForJob.php" );
     } catch (URISyntaxException e) {
	 e.printStackTrace();
     }
 	 
     onlineDataGeneric  = new OnlineDataGeneric(uri, postData);
     // A new Thread is built on each tap because a Thread can be started only once; it runs this
     // fragment's run method.
     thread = new Thread(this);
  
     // Not cancelable, so the dialog stays up until the handler dismisses it after run finishes.
     d4uProgressDialog.setCancelable(false);
     d4uProgressDialog.setTitle("Applying for Job: \nPlease wait ....");
     d4uProgressDialog.show();
 
     // Started only after show(), so the handler cannot dismiss the dialog before it appears and
     // then leave it showing.
     thread.start();

   }
   else{
     // Without a network, no thread starts and no progress dialog is shown.
     new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.NetworkAlertTitle)).setMessage(getString(R.string.NetworkAlertMessage)).setNeutralButton("OK", null).show();
   }

  }
	

	/**-----------------------------------------------------------------------------------------------
	  *
	  *@see DialogFragment
	  * -----------------------------------------------------------------------------------------------*/
	@Override
	public void onStart() {

	super.onStart();
	// The animation is loaded only to read its duration; it is never started on a view.
	inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom );
	// With the clock at 5000 ms and a 300 ms duration, animInTime is 5300.
	animInTime = AnimationUtils.currentAnimationTimeMillis() + inAnimation.getDuration();

	}

	/**-----------------------------------------------------------------------------------------------
	  *
	  *@see DialogFragment
	  * -----------------------------------------------------------------------------------------------*/
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override 
	public void onResume() {
		//The following two lines set the pop up width and height based on the device screen estate
		//and also the actual measurements required to fully show the screen.
		super.onResume();
		// A 1080x1920 display gives a 972x1728 dialog.
		double scrWidthPercentage = 0.90; 
		double scrHeightPercentage = 0.90;
		Display scrDisp =  getActivity().getWindowManager().getDefaultDisplay();
		Double scrWidth;
		Double scrHeight;

		// Display.getSize exists only from API 13; older devices use the deprecated getWidth and
		// getHeight, which is why the method carries its two suppress annotations.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ){
	         Point size = new Point();
	         scrDisp.getSize(size);  // Store the display size in a point
	         scrWidth = scrWidthPercentage * size.x; // get display width
	         scrHeight = scrHeightPercentage * size.y; // get display height
		
		}
		else{
			 scrWidth = scrWidthPercentage* scrDisp.getWidth();
	         scrHeight = scrHeightPercentage * scrDisp.getHeight();
			
		}

		// intValue truncates toward zero, so 0.9 × 1081 = 972.9 becomes 972.
		getDialog().getWindow().setLayout(scrWidth.intValue(), scrHeight.intValue());
		// Spins on the calling thread until the clock passes the time stored in onStart.
		while (AnimationUtils.currentAnimationTimeMillis() < animInTime){;}
	}

	/**-----------------------------------------------------------------------------------------------
	  *
	  *@see DialogFragment
	  * -----------------------------------------------------------------------------------------------*/
	@Override
	public void onStop() {

		super.onStop();
		// As in onStart, the animation supplies only its duration, and the loop below spins until
		// that much time has passed.
		outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top );
		animOutTime = AnimationUtils.currentAnimationTimeMillis() + outAnimation.getDuration();
		while (AnimationUtils.currentAnimationTimeMillis() < animOutTime){;} 
	}
	
	/**----------------------------------------------------------------------------------------------
	 * run method required for the implementation of Runnable
	 * 
	 * @return void 
	 * -----------------------------------------------------------------------------------------------*/
	@Override
	public void run() 
	{
      	try {
    	   // Only SocketTimeoutException is caught; the reply is stored without any range check,
    	   // and the handler reads it only for 1 or 1062.
    	   intReult = onlineDataGeneric.getIntFromOnlineSource();
    	   }
    	catch (SocketTimeoutException timeout) {
         intReult = 0; // no result, so the handler shows no earlier application's alert
         // dialogs must be shown from the UI thread
         getActivity().runOnUiThread(new Runnable() {
        	 @Override
        	 public void run() {
        		 new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.NetworkTimeoutMessage)).setMessage(getString(R.string.NetworkAlertMessage)).setNeutralButton("OK", null).show();
        	 }
         });
    	}
			
        // Sent on both success and timeout, so the progress dialog shown in applyForJob is always
        // dismissed. On timeout, intReult was cleared above, so only the timeout alert shows.
        handler.sendEmptyMessage(0);
			
	}
	
	
}
