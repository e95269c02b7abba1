/*
 * Turns a JSON array of job records into clickable check boxes inside a fixed container. Each box
 * is labelled with the record's JobDesc and tagged with its JobID. The constructor reads both
 * fields from each array element and builds the boxes, with this object as every box's click
 * handler. A tap hands the tapped box's JobID string back through the listener given to the
 * constructor.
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

import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DPDensity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobsDynamicLayout implements View.OnClickListener{

    //Variables
    private Context context;
    private JSONArray jsonArray;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Reused for every row: each loop pass overwrites these before building the box for that row.
     */
    private JSONObject jsonObject;
    private String JobDesc,JobID;
    private int dpDensity;
    private LinearLayout linearLayoutTarget;

    //Add interface to pass job item back on selected item click event
    IJobsDynamicListView iJobsDynamicListView;
    public interface IJobsDynamicListView{
        public void postBackJobIDFromJobsDynamicListView(String sJobID);
    }

    public JobsDynamicLayout(JobsDynamicLayout.IJobsDynamicListView caller,Activity ctx,View v,JSONArray jsonArray){

        //initialise interface
        this.iJobsDynamicListView = caller;

        //Set variables
        this.context = ctx;
        this.jsonArray = jsonArray;
        int iCount = jsonArray.length();
        this.dpDensity = DPDensity.getPxFromDP(1,context.getResources());

        //Set target layout
        this.linearLayoutTarget = (LinearLayout) v.findViewById(R.id.LLayoutLblJobsListPopupContainer);

        //Create custom check boxes
        for(int i = 0; i < iCount; i++) {

            //Set JobID and JobDesc
            try {
                // A read error is only logged, and the box is then built from whatever JobDesc and
                // JobID the fields still hold.
                jsonObject = jsonArray.getJSONObject(i);
                JobDesc = jsonObject.getString("JobDesc");
                JobID = jsonObject.getString("JobID");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            CheckBox chkJobItemBox = new CheckBox(context);
            chkJobItemBox.setCompoundDrawablePadding(35 * this.dpDensity);
            chkJobItemBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
            chkJobItemBox.setBackgroundResource(R.drawable.categories_check_box_bg);
            chkJobItemBox.setButtonDrawable(R.drawable.developers4utheme_btn_check_holo_dark);
            chkJobItemBox.setTypeface(Typeface.DEFAULT_BOLD);
            chkJobItemBox.setTextColor(ctx.getResources().getColor(R.color.developers4utheme_color));
            chkJobItemBox.setEnabled(true);
            chkJobItemBox.setClickable(true);
            chkJobItemBox.setGravity(Gravity.LEFT);
            chkJobItemBox.setGravity(Gravity.CENTER_VERTICAL);
            chkJobItemBox.setOnClickListener(this);
            // The tag must be set before the lookup a few lines down, which finds the box by this
            // JobID.
            chkJobItemBox.setTag(JobID);

            chkJobItemBox.setText(JobDesc);
            this.layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT
                    ,LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // findViewWithTag matches the box it is called on, so the box's own layout params are
            // set here.
            chkJobItemBox.findViewWithTag(JobID).setLayoutParams(this.layoutParams);
            linearLayoutTarget.addView(chkJobItemBox);

        }

    }

    //Override - Listen for get selected item
    @Override
    public void onClick(View v) {
        // The tag was set from a JSON string, so toString returns the JobID as it was read. The
        // box's tick is not reset here.
        String selectedVal = v.getTag().toString();

        //Hand JobID back to the caller
        iJobsDynamicListView.postBackJobIDFromJobsDynamicListView(selectedVal);
    }
}
