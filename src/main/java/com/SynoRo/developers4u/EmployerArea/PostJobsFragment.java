/*
 * Lets an employer add, edit or delete job posts and passes each request to the host activity,
 * which must implement IPostJobsFragment. onCreate reads the categories and the current user from
 * the local database, and onCreateView wires the form, the category checkboxes and the mode radio
 * buttons. Edit and delete open a pop-up built from jsonArray, and the chosen job comes back
 * through the host activity's intent "JobID" extra, which onResume reads to fill the form and set
 * jsonObject. The submit handler validates the form, builds the name-value parameters and the
 * endpoint URI, and gives them to the host. callBackRetrievedJobsResult stores the job list or
 * reports the result of an operation.
 */
package com.SynoRo.developers4u.EmployerArea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.SynoRo.developers4u.Adapters.CategoriesDynamicLayout;
import com.SynoRo.developers4u.DBFunctions.DBHelper;
import com.SynoRo.developers4u.DBObjects.CategoriesObject;
import com.SynoRo.developers4u.DBObjects.JSonArrayParser;
import com.SynoRo.developers4u.DBObjects.UserObject;
import com.SynoRo.developers4u.InternetFunctions.MyNetUtils;
import com.SynoRo.developers4u.InternetFunctions.NameValuePair;
import com.SynoRo.developers4u.InternetFunctions.OnlineDataGeneric;
import com.SynoRo.developers4u.PopUps.AboutPopUp;
import com.SynoRo.developers4u.PopUps.JobItemsPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DGSession;
import com.SynoRo.developers4u.UtilityFunctions.MyRegExpLib;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostJobsFragment extends Fragment
{
	/**
	 * Set in onAttach from the host activity; submit hands every request to it.
	 */
	private IPostJobsFragment     iPostJobsFragment;
	private	View                  rootView;
	private DBHelper              dbHelper;
	/**
	 * Read once in onCreate and used to build the category checkboxes at the end of onCreateView.
	 */
	private ArrayList<CategoriesObject> categoriesObjects;
	private CategoriesDynamicLayout     categoriesDynamicLayout;
	private DialogFragment jobItemsPopUp;
	private UserObject            userObject;
	private OnlineDataGeneric     onlineDataGeneric;
	/**
	 * Rebuilt on each submit from the session's "HttpPost" base plus a PHP script name; if
	 * building it fails, the previous value stays.
	 */
	private URI                   uri;
	private ImageButton           ImgBtnPostJobAbout;
	private Button                BtnPostJobSubmit;
	private EditText              TxtPostJobJobTitle, TxtPostJobDateInfo, TxtPostJobBody, TxtPostJobPostCode;
	private RadioButton           RdoBtnPostJobAddJob, RdoBtnPostJobEditJob, RdoBtnPostJobDeleteJob;
	/**
	 * Refreshed at the start of every submit, so a connection lost since the last click is caught.
	 */
	private boolean               isNetAvailable = false;
	/**
	 * The employer's jobs as last given to callBackRetrievedJobsResult; null until then, which
	 * blocks the edit and delete modes.
	 */
	private JSONArray             jsonArray = null;
	/**
	 * The job picked in the pop-up, found by onResume; edit and delete refuse to submit while it
	 * is null.
	 */
	private JSONObject            jsonObject = null;
	/**
	 * PID is reloaded from the user's ID on each submit and sent as the "ID" parameter.
	 */
	private Integer               thisLayout = 0, PID = 0;
	/**
	 * Mode label used as the submit button's text, passed to the host, and matched in
	 * callBackRetrievedJobsResult to pick the success message.
	 */
	private String                action = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		// The helper is built here so the categories and the user are ready before any view is
		// created.
		dbHelper = new DBHelper(getActivity());
		categoriesObjects = dbHelper.getCategories();
		userObject = dbHelper.getUser();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		thisLayout = R.layout.post_jobs_fragment;
		rootView = inflater.inflate(thisLayout, container, false);
		// Starts in add mode; only the radio button handlers change it afterwards.
		action = "Add Job";
		
		ImgBtnPostJobAbout = (ImageButton)rootView.findViewById(R.id.ImgBtnPostJobAbout);
		BtnPostJobSubmit = (Button)rootView.findViewById(R.id.BtnPostJobSubmit);
		TxtPostJobJobTitle = (EditText)rootView.findViewById(R.id.TxtPostJobJobTitle); 
		TxtPostJobDateInfo = (EditText)rootView.findViewById(R.id.TxtPostJobDateInfo);
		TxtPostJobBody     = (EditText)rootView.findViewById(R.id.TxtPostJobBody);
		TxtPostJobPostCode = (EditText)rootView.findViewById(R.id.TxtPostJobPostCode);
		RdoBtnPostJobAddJob    = (RadioButton)rootView.findViewById(R.id.RdoBtnPostJobAddJob);
		RdoBtnPostJobEditJob   = (RadioButton)rootView.findViewById(R.id.RdoBtnPostJobEditJob);
		RdoBtnPostJobDeleteJob = (RadioButton)rootView.findViewById(R.id.RdoBtnPostJobDeleteJob);
		
		ImgBtnPostJobAbout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				DialogFragment popUp = new AboutPopUp();
		        popUp.setCancelable(false);
		        popUp.show(getActivity().getSupportFragmentManager(), "AboutPopUp");	
		        return;
			}			
		});
		
		
		BtnPostJobSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Checked before any validation, so with no network only the network alert
				// appears.
				isNetAvailable = MyNetUtils.isNetworkAvailable(getActivity());
				
				if(isNetAvailable)
				{
					Integer JobID = 0;
					String JobTitle = "", JobBody = "", PostCode = "", SearchPCode = "", ChkCntrls = "";
					
					PID = userObject.getID();
					
					JobTitle = TxtPostJobJobTitle.getText().toString();
					JobBody  = TxtPostJobBody.getText().toString();
					PostCode = TxtPostJobPostCode.getText().toString(); 
					
					/* Encoding for enabling the use of a single quotation character ie. '. */
					JobTitle = JobTitle.replace("'", "\\'").trim();
					JobBody  = JobBody.replace("'", "\\'").trim();
				    /* Right or left trim for UK postcode. */
					PostCode  = PostCode.trim();
					
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					
					// Delete and edit send the job picked in the pop-up; without a pick the
					// pop-up's title is shown again.
					if((RdoBtnPostJobDeleteJob.isChecked() || RdoBtnPostJobEditJob.isChecked()) && jsonObject == null)
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						alertDialogBuilder.setTitle(R.string.ValidationErrorTitle);
						alertDialogBuilder.setMessage(getActivity().getIntent().getStringExtra("DialogTitle"));
						alertDialogBuilder.setNeutralButton("OK", null);
						alertDialogBuilder.show();
						return;
					}
					
					// Delete needs neither title, body nor postcode, so it skips the field checks
					// that add and edit need.
					if(RdoBtnPostJobDeleteJob.isChecked()) // Delete a Job.
					{
						try 
						{
							uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "deleteJob.php");
						} 
						catch (URISyntaxException e)
						{
							e.printStackTrace();
						}
						
						params.add(new NameValuePair("ID", PID.toString()));
						
						// The request object is built here from the same params list, and JobID is
						// appended to that list after the call.
						onlineDataGeneric = new OnlineDataGeneric(uri, params);
						
						// Only reached on delete; jsonObject is the job picked in the pop-up, set
						// by onResume.
						try 
						{
							// If the "JobID" key is missing, JobID stays 0 and 0 is sent.
							JobID = Integer.parseInt(jsonObject.getString("JobID"));
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
						
						params.add(new NameValuePair("JobID", JobID.toString()));
					}
					else
					{	
						// Title and body are checked after trimming, so fields that hold only
						// spaces are rejected as well.
						if(JobTitle.equals("") || JobBody.equals(""))
						{
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
							alertDialogBuilder.setTitle(R.string.ValidationErrorTitle);
							alertDialogBuilder.setMessage(getString(R.string.ValidationErrorPostEditDeleteJob));
							alertDialogBuilder.setNeutralButton("OK", null);
							alertDialogBuilder.show();
							return;	
						}
						
						// A postcode passes if either check accepts it, with blankSpace true or
						// false; the alert shows only when both checks reject it.
						boolean blankSpace = true;
						
						/* Validate postcode for posting or editing job. */
						if(!MyRegExpLib.checkUKPostCode(PostCode, blankSpace))
						{
							if(!MyRegExpLib.checkUKPostCode(PostCode, false))
							{
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
								alertDialogBuilder.setTitle(R.string.ValidationErrorTitle);
								alertDialogBuilder.setMessage(getString(R.string.ValidationErrorPostCode));
								alertDialogBuilder.setNeutralButton("OK", null);
								alertDialogBuilder.show();
								return;	
							}
						}
						
						// The first half of the postcode is sent as "SrchPCode" for add and edit;
						// delete leaves SearchPCode empty.
						SearchPCode = MyRegExpLib.getFirstHalfOfUKPostCode(PostCode);
					}

					if(RdoBtnPostJobAddJob.isChecked()) // Add Job
					{
						// Reads the raw fields again; a field that holds only spaces is caught
						// earlier by the trimmed checks, so this return is silent.
						if(TxtPostJobJobTitle.getText().toString().equals("") || TxtPostJobBody.getText().toString().equals("") || 
						   TxtPostJobPostCode.getText().toString().equals(""))
							return;

						// JobID 0 marks a new job for addEditJob.php, which also receives the
						// edits.
						JobID    = 0;
						params.add(new NameValuePair("ID", PID.toString()));
						params.add(new NameValuePair("JobID", JobID.toString()));
						params.add(new NameValuePair("JobDesc", JobTitle));
						params.add(new NameValuePair("JobBody", JobBody));
						// The checked categories travel as a single string; onResume passes the
						// stored "Categories" string back to setCheckedBoxes.
						ChkCntrls = categoriesDynamicLayout.getCheckedBoxes();
			        	params.add(new NameValuePair("ChkCntrls", ChkCntrls));		        	
						params.add(new NameValuePair("PostCode", PostCode.toString()));
						// SearchPCode value get from verification of given PostCode.
					    params.add(new NameValuePair("SrchPCode", SearchPCode));
						
						try 
						{
							uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "addEditJob.php");
						} 
						catch (URISyntaxException e)
						{
							e.printStackTrace();
						}
						onlineDataGeneric = new OnlineDataGeneric(uri, params);
					}
					else if(RdoBtnPostJobEditJob.isChecked()) // Edit Job
					{
						params.add(new NameValuePair("ID", PID.toString()));

						try 
						{
							// The JobID comes from the picked job, so edits overwrite that job;
							// the guard above makes sure jsonObject is set.
							JobID = Integer.parseInt(jsonObject.getString("JobID"));
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
						
						params.add(new NameValuePair("JobID", JobID.toString()));
						params.add(new NameValuePair("JobDesc", JobTitle));
						params.add(new NameValuePair("JobBody", JobBody));
						ChkCntrls = categoriesDynamicLayout.getCheckedBoxes();
			        	params.add(new NameValuePair("ChkCntrls", ChkCntrls));		        	
						params.add(new NameValuePair("PostCode", PostCode.toString()));
						// SearchPCode value get from verification of given PostCode.
					    params.add(new NameValuePair("SrchPCode", SearchPCode));
						
						try 
						{
							uri = new URI(DGSession.getSessionStr("HttpPost", getActivity()) + "addEditJob.php");
						} 
						catch (URISyntaxException e)
						{
							e.printStackTrace();
						}
						onlineDataGeneric = new OnlineDataGeneric(uri, params);		
					}
					
					
					// Shows the waiting toast before the hand-off; add and edit share the same
					// text.
					if(RdoBtnPostJobDeleteJob.isChecked())
					{
						Toast.makeText(getActivity(), "Deleting Job.\nPlease Wait...", Toast.LENGTH_LONG).show();
					}
					else if(RdoBtnPostJobAddJob.isChecked())
					{
						Toast.makeText(getActivity(), "Posting Job.\nPlease Wait...", Toast.LENGTH_LONG).show();
					}
					else if(RdoBtnPostJobEditJob.isChecked())
					{
						Toast.makeText(getActivity(), "Posting Job.\nPlease Wait...", Toast.LENGTH_LONG).show();
					}

					// The fragment sends nothing itself; the host activity gets the URI, the
					// request object and the mode label.
					iPostJobsFragment.postEditDeleteJobFromHostActivity(uri, onlineDataGeneric, action);
				}
				else
				{	
					// Notify the user that posting of job requires an active
					// internet connection.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setTitle(R.string.NetworkAlertTitle);
					alertDialogBuilder.setMessage(R.string.NetworkAlertMessage);
					alertDialogBuilder.setNeutralButton("OK", null);
					alertDialogBuilder.show();
				}
			}			
		});

		RdoBtnPostJobAddJob.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				action = "Add Job";
				BtnPostJobSubmit.setText(action);
			}			
		});
		
		RdoBtnPostJobEditJob.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// jsonArray is null until the job list has arrived, so edit mode waits for it.
				if(jsonArray != null)
				{	
					action = "Edit Job";
					BtnPostJobSubmit.setText(action);
					
					jobItemsPopUp = new JobItemsPopUp();
					jobItemsPopUp.setCancelable(true);
					// These extras are set on the host activity's intent: the submit handler shows
					// DialogTitle if no job is picked, and JobID is cleared so onResume matches
					// nothing until the pop-up writes a pick.
					getActivity().getIntent().putExtra("DialogTitle", "Select a job that you wish to edit.");
					getActivity().getIntent().putExtra("JobID", "");
					
					/* Integer, Float, Boolean, CharSequence, etc. are parcelable by default.
					 * However, you have to implement the Parcelable interface for custom objects.
					 */
					Bundle b = new Bundle();
					b.putParcelable("jsonArray", new JSonArrayParser(jsonArray));
					jobItemsPopUp.setArguments(b);
					
					// Showing the pop-up lets the fragment resume afterwards, and onResume then
					// looks up the chosen JobID.
					jobItemsPopUp.show(getActivity().getSupportFragmentManager(), "JobItemsPopUp");
				}
				else
				{
					// Without a job list the mode falls back to add: the button text and the
					// checked radio button are reset, but action keeps its value.
					BtnPostJobSubmit.setText("Add Job");
					RdoBtnPostJobAddJob.setChecked(true);
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setTitle(getString(R.string.GenericAlertTitle));
					alertDialogBuilder.setMessage(getString(R.string.NoJobsAvailableToEditOrDelete));
					alertDialogBuilder.setNeutralButton("OK", null);
					alertDialogBuilder.show();
				}
				return;
			}	
		});
		
		RdoBtnPostJobDeleteJob.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// Same flow as edit, with a delete title for the pop-up and the validation
				// message.
				if(jsonArray != null)
				{
					action = "Delete Job";
					BtnPostJobSubmit.setText(action);
					jobItemsPopUp = new JobItemsPopUp();
		            jobItemsPopUp.setCancelable(true);
		            getActivity().getIntent().putExtra("DialogTitle", "Select a job that you wish to delete.");
		            getActivity().getIntent().putExtra("JobID", "");
		            
		            /* Integer, Float, Boolean, CharSequence, etc. are parcelable by default.
					 * However, you have to implement the Parcelable interface for custom objects.
					 */
					Bundle b = new Bundle();
					b.putParcelable("jsonArray", new JSonArrayParser(jsonArray));
					jobItemsPopUp.setArguments(b);
					
		            jobItemsPopUp.show(getActivity().getSupportFragmentManager(), "JobItemsPopUp");
				}
				else
				{
					BtnPostJobSubmit.setText("Add Job");
					RdoBtnPostJobAddJob.setChecked(true);
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setTitle(getString(R.string.GenericAlertTitle));
					alertDialogBuilder.setMessage(getString(R.string.NoJobsAvailableToEditOrDelete));
					alertDialogBuilder.setNeutralButton("OK", null);
					alertDialogBuilder.show();
				}
				return;
			}	
		});
		
		
		/* Generic assembly of checkbox (control) values. */
        categoriesDynamicLayout = new CategoriesDynamicLayout(getActivity(), rootView, categoriesObjects, 
        							   R.id.LLayoutPostJobsCategoriesListContainer, false);
        
        
		return rootView;
	}

	/**
	 * The host activity implements this and does the network request for add, edit and delete.
	 */
	public interface IPostJobsFragment
	{
		void postEditDeleteJobFromHostActivity(URI uri, OnlineDataGeneric onlineDataGeneric, String action);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		try
		{
			// Fails at attach time if the host does not implement the interface, rather than
			// failing later on the first submit.
			iPostJobsFragment = (IPostJobsFragment)activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement IPostJobsFragment");
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// jsonArray is only non-null after callBackRetrievedJobsResult has loaded the jobs, so
		// this block only runs once jobs are known.
		if(jsonArray != null)
		{	
			/* Retrieve any value from the intent data bundle. */
			String JobIDstr = getActivity().getIntent().getStringExtra("JobID");
			/* Clear jobid of the intent.  */
			getActivity().getIntent().putExtra("JobID", "");
            
			String JobID;
			JSONObject jobItem;
			
			int j = 0;
			
			try 
			{
				// Walks the array until the JobID stored by the pop-up in the intent matches; if
				// no element matches, getJSONObject runs past the end, throws JSONException, and
				// the picked job and the fields are left unchanged.
				do
				{	
					jobItem = jsonArray.getJSONObject(j++);
					JobID   = jobItem.getString("JobID");
				}
				while(!JobID.equals(JobIDstr));
				// Only reached on a match, so jsonObject never holds an unmatched job.
				jsonObject = jobItem;
				
				TxtPostJobJobTitle.setText(jsonObject.getString("JobDesc"));
				// The date field shows the job's "LastUpdated" value; submit never reads it.
				TxtPostJobDateInfo.setText(jsonObject.getString("LastUpdated"));
				TxtPostJobBody.setText(jsonObject.getString("JobBody"));
				TxtPostJobPostCode.setText(jsonObject.getString("PostCode"));
				categoriesDynamicLayout.setCheckedBoxes(jsonObject.getString("Categories"));
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * integerResult > 0 reports a successful add, edit or delete; any other value means JArray is
	 * a fresh job list for the pop-ups.
	 */
	public void callBackRetrievedJobsResult(JSONArray JArray, int integerResult)
	{
		String QryResult = "";
		int jlength = 0;
		String[] JobDescs;
		
		// Stored before the branch, so edit and delete work with whatever array came last,
		// including null.
		jsonArray = JArray;
		
		if(integerResult > 0)
		{	
			// Picks the message from action; an action with no match leaves the message empty.
			if(action.equals("Add Job"))
			{
				QryResult = "Job added successfully";
			}
			else if(action.equals("Edit Job"))
			{
				QryResult = "Job edited successfully";
			}
			else if(action.equals("Delete Job"))
			{
				QryResult = "Job deleted successfully";
			}
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{		
					// Restarting PostJobsActivity with NO_HISTORY and NEW_TASK reloads the screen
					// after a successful change.
					Intent iPostJobs = new Intent(getActivity(), PostJobsActivity.class);
					iPostJobs.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		    		startActivity(iPostJobs);
				}
			});
			alertDialogBuilder.setMessage(QryResult);
			alertDialogBuilder.setTitle(getString(R.string.GenericSuccess));
			alertDialogBuilder.show();
		}
		else
		{
			// Reset so delete and edit wait for a job to be picked from the new list.
			jsonObject = null;
			
			// A null array counts as zero jobs, so the no-jobs alert appears instead of a
			// NullPointerException.
			if (jsonArray == null) 
			{
				jlength = 0;
			} 
			else 
			{
				jlength = jsonArray.length();
			}
			
			if(jlength > 0)
			{
            	JobDescs = new String[jlength];

				int i = 0;
            	
                for(i = 0; i < jlength; i++)
                {
                    // Storing each JSON item in the respective string.
    				try 
    				{
    					JSONObject jobItem = jsonArray.getJSONObject(i);
    					
                        JobDescs[i] = jobItem.getString("JobDesc");
					} 
    				catch (JSONException e) 
					{
						e.printStackTrace();
					}
                }
			}
			else
			{
				// Reached when the employer has no jobs; edit and delete then stay unavailable
				// because jsonArray holds no items to pick.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setTitle(getString(R.string.GenericAlertTitle));
				alertDialogBuilder.setMessage(getString(R.string.NoJobsAvailableToEditOrDelete));
				alertDialogBuilder.setNeutralButton("OK", null);
				alertDialogBuilder.show();
			}
		}
	}	
}
