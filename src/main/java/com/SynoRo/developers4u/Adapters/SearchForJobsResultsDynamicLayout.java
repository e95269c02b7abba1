/*
 * Shows one clickable check box per job search result in a fixed container of the passed view,
 * labelled with its last-updated value and job description. Each box's tag is built from the
 * result's employer and job IDs. onClick rebuilds the same text for every result to find which one
 * was tapped and reports it to the listener. The result list is kept from construction, so the
 * click search runs over the same objects in the same order.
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

import com.SynoRo.developers4u.DBObjects.JobSearchObject;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DPDensity;

import java.util.ArrayList;

public class SearchForJobsResultsDynamicLayout implements View.OnClickListener{

    //Add class local variables
    private Context context;
    private ArrayList<JobSearchObject> jobSearchObjects;
    private LinearLayout.LayoutParams layoutParams;
    private int dpDensity;
    private LinearLayout linearLayoutTarget;
    /**
     * Scratch values, rewritten for each row before they are used.
     */
    private String chkBoxTag = "",chkBoxText = "";

    //Create interface
    ISearchForJobsResultsDynamicLayout caller;
    //Interface method to post back the selected job object
    public interface  ISearchForJobsResultsDynamicLayout{
        public void postBackSelectedJobItemFromSearchForJobsResultsDynamicLayout(JobSearchObject jobSearchObject);
    }

    public SearchForJobsResultsDynamicLayout(
             ISearchForJobsResultsDynamicLayout iSearchForJobsResultsDynamicLayout //Interface passed in
            ,Activity activityIn //Activity instance passed in
            ,View view
            ,ArrayList<JobSearchObject> jobSearchObjectArrayList
    ){

        //initialise interface
        this.caller = iSearchForJobsResultsDynamicLayout;

        //Set variables
        this.context = activityIn;
        this.jobSearchObjects = jobSearchObjectArrayList;
        int iCount = this.jobSearchObjects.size();
        this.dpDensity = DPDensity.getPxFromDP(1,context.getResources());

        //Set target layout
        this.linearLayoutTarget = (LinearLayout) view.findViewById(R.id.LLayoutJobSearchResultsListPopupContainer);

        //Add Check Boxes
        for (int i = 0; i < iCount; i++) {

            CheckBox chkItemBox = new CheckBox(activityIn);
            chkItemBox.setCompoundDrawablePadding(35 * this.dpDensity);
            chkItemBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
            chkItemBox.setBackgroundResource(R.drawable.categories_check_box_bg);
            chkItemBox.setButtonDrawable(R.drawable.developers4utheme_btn_check_holo_dark);
            chkItemBox.setTypeface(Typeface.DEFAULT_BOLD);
            chkItemBox.setTextColor(activityIn.getResources().getColor(R.color.developers4utheme_color));
            chkItemBox.setEnabled(true);
            chkItemBox.setClickable(true);
            chkItemBox.setGravity(Gravity.LEFT);
            chkItemBox.setGravity(Gravity.CENTER_VERTICAL);
            chkItemBox.setOnClickListener(this);
            // The tag joins the two IDs with a colon, so EmpID 12 and JobID 7 give "12:7". The
            // pair identifies a result, so two jobs from one employer get different tags.
            this.chkBoxTag = Integer.toString(jobSearchObjects.get(i).getEmpID()) + ":" + Integer.toString(jobSearchObjects.get(i).getJobID());
            // A LastUpdated value X and a description Y give the label "X : Y".
            this.chkBoxText = jobSearchObjects.get(i).getLastUpdated() + " : " + jobSearchObjects.get(i).getJobDesc();
            chkItemBox.setTag(this.chkBoxTag);
            chkItemBox.setText(this.chkBoxText);
            this.layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT
                    ,LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // findViewWithTag matches the box it is called on, so the box itself gets its layout
            // params here.
            chkItemBox.findViewWithTag(chkBoxTag).setLayoutParams(this.layoutParams);
            linearLayoutTarget.addView(chkItemBox);
        }
    }

    //onClick override
    @Override
    public void onClick(View v) {
        int iCount = this.jobSearchObjects.size(); //set number of objects in array list
        int iArrayIndexPosition = iCount; //stays past the end when no object matches
        String sSelectedItemTagValue = v.getTag().toString(); //the value of the selected object
        //Loop through job object array based on selected object value
        for(int i = 0; i < iCount; i++) {
            // This must use the same format as the tag built in the constructor. For EmpID 12 and
            // JobID 7, both sides are "12:7" and index i is kept.
            if(sSelectedItemTagValue.equals(Integer.toString(jobSearchObjects.get(i).getEmpID()) + ":" + Integer.toString(jobSearchObjects.get(i).getJobID()))){
                iArrayIndexPosition = i;
                break;
            }
        }
        //remove selected if it was selected
        CheckBox currentCheckBox = (CheckBox) v;
        // Unticking before the callback keeps the list free of ticks from earlier taps.
        currentCheckBox.setChecked(false);
        //Hand object back to the caller
        caller.postBackSelectedJobItemFromSearchForJobsResultsDynamicLayout(jobSearchObjects.get(iArrayIndexPosition));
    }
}
