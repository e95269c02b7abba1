/*
 * Fills a fixed container in the passed view with one clickable, styled check box per job
 * application, labelled with its last-updated value and skills. The constructor builds the rows,
 * tags each box with the application's CanID and registers this object as its click handler.
 * onClick reads that tag back, finds the matching application in the stored list and passes it to
 * the listener the constructor received.
 */
package com.SynoRo.developers4u.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.SynoRo.developers4u.DBObjects.JobApplicationsObject;
import com.SynoRo.developers4u.PopUps.JobApplicationsPopUp;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DPDensity;

import java.util.ArrayList;

public class JobApplicationsDynamicLayout implements View.OnClickListener{
    
    //Variables
    private Context context;
    private ArrayList<JobApplicationsObject> jobApplicationsObjects;
    private LinearLayout.LayoutParams layoutParams;
    private JobApplicationsObject jobApplicationsObject;
    private int dpDensity;
    private LinearLayout linearLayoutTarget;
    
    //Add interface
    private JobApplicationsDynamicLayout.IJobApplicationsDynamicLayout iJobApplicationsDynamicLayout = JobApplicationsPopUp.iJobApplicationsDynamicLayout;
    
    //Add interface to pass job application item back on selected item click event
    public interface IJobApplicationsDynamicLayout{
        public void postBackJobApplicationToSearchJobApplications(JobApplicationsObject jobApplicationsObject);
    }
    
    public JobApplicationsDynamicLayout(
             IJobApplicationsDynamicLayout interfaceIn
            ,Activity activityIn
            ,View view
            ,ArrayList<JobApplicationsObject> jobApplicationsObjectsIn
    ){
        this.iJobApplicationsDynamicLayout = interfaceIn;
        this.context = activityIn;
        this.jobApplicationsObjects = jobApplicationsObjectsIn;
        // Pixels the helper returns for one dp; 35 of these become the space between the tick mark
        // and the text.
        this.dpDensity = DPDensity.getPxFromDP(1,context.getResources());
        int iCount = jobApplicationsObjectsIn.size();
        // The container ID is fixed, so the passed view must contain that layout.
        this.linearLayoutTarget = (LinearLayout) view.findViewById(R.id.LLayoutJobApplicationsListPopupContainer);
        //Add Check Boxes
        for (int i = 0; i < iCount; i++) {
            CheckBox chkJobItemBox = new CheckBox(context);
            chkJobItemBox.setCompoundDrawablePadding(35 * this.dpDensity);
            chkJobItemBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            chkJobItemBox.setBackgroundResource(R.drawable.categories_check_box_bg);
            chkJobItemBox.setButtonDrawable(R.drawable.developers4utheme_btn_check_holo_dark);
            chkJobItemBox.setTypeface(Typeface.DEFAULT_BOLD);
            chkJobItemBox.setTextColor(activityIn.getResources().getColor(R.color.developers4utheme_color));
            chkJobItemBox.setEnabled(true);
            chkJobItemBox.setClickable(true);
            chkJobItemBox.setGravity(Gravity.LEFT);
            chkJobItemBox.setGravity(Gravity.CENTER_VERTICAL);
            // The CanID becomes the tag; onClick turns it back into an int through its string
            // form.
            chkJobItemBox.setTag(jobApplicationsObjectsIn.get(i).getCanID());
            chkJobItemBox.setText(
                    jobApplicationsObjects.get(i).getLastUpdated() + " : " + jobApplicationsObjects.get(i).getSkills()
            );
            chkJobItemBox.setOnClickListener(this);
            this.layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT
                    ,LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // findViewWithTag matches the view it is called on, so this returns the same box and
            // gives it full width.
            chkJobItemBox.findViewWithTag(jobApplicationsObjectsIn.get(i).getCanID()).setLayoutParams(this.layoutParams);
            linearLayoutTarget.addView(chkJobItemBox);
        }
    }
    
    //Override - Listen for get selected item
    @Override
    public void onClick(View v) {
        // Parses the tag's text, so a tag of 42 becomes the int 42, which is then compared by
        // value with each CanID.
        int canID = Integer.parseInt(v.getTag().toString());
        int iCount = this.jobApplicationsObjects.size();
        JobApplicationsObject tempJobApplicationObject = null;
        // Linear search in list order where the first match wins. If nothing matches, the listener
        // receives null.
        for(int i = 0 ; i < iCount; i++) {
            if(this.jobApplicationsObjects.get(i).getCanID() == canID){
                tempJobApplicationObject = this.jobApplicationsObjects.get(i);
                break;
            }
        }
        // The tapped box is left in whatever ticked state the tap gave it.
        iJobApplicationsDynamicLayout.postBackJobApplicationToSearchJobApplications(tempJobApplicationObject);
    }
}
