/*
 * Builds one clickable check box per readable element of a JSON array of candidates, inside a
 * fixed container of the passed view. Each box is tagged with the element's CanID and labelled
 * with its LastUpdated value. The array is kept so that onClick can search it again by the tapped
 * box's CanID and hand the whole matching JSON object to the listener given to the constructor.
 * The canID and lastUpdated fields serve as scratch space for both the build loop and the click
 * search.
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

public class SearchForCandidateResultsDynamicLayout implements View.OnClickListener{

    //Variables
    private Context context;
    private JSONArray jsonArray;
    private LinearLayout.LayoutParams layoutParams;
    private JSONObject jsonObject;
    private String canID,lastUpdated;
    private int dpDensity;
    private LinearLayout linearLayoutTarget;

    //Add interface to pass candidate item back on selected item click event
    ISearchForCandidateResultsDynamicLayout caller;

    public SearchForCandidateResultsDynamicLayout(ISearchForCandidateResultsDynamicLayout caller,Activity ctx,View v,JSONArray jsonArray){

        //initialise interface
        this.caller = caller;

        //Set variables
        this.context = ctx;
        // Kept for the click search; rows skipped while building are still in it.
        this.jsonArray = jsonArray;
        this.dpDensity = DPDensity.getPxFromDP(1,context.getResources());

        final int iCount = jsonArray.length();

        //Set target layout
        this.linearLayoutTarget = (LinearLayout) v.findViewById(R.id.LLayoutCandidateSearchResultsListPopupContainer);
        
        //Add Check Boxes
        for (int i = 0; i < iCount; i++) {

            //Set CanID and LastUpdated
            try {
                jsonObject = jsonArray.getJSONObject(i);
                // A row that cannot be read gets no box, rather than the previous row's values.
                canID = jsonObject.getString("CanID");
                lastUpdated = jsonObject.getString("LastUpdated");
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            CheckBox chkCandidateItemBox = new CheckBox(context);
            chkCandidateItemBox.setCompoundDrawablePadding(35 * this.dpDensity);
            chkCandidateItemBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            chkCandidateItemBox.setBackgroundResource(R.drawable.categories_check_box_bg);
            chkCandidateItemBox.setButtonDrawable(R.drawable.developers4utheme_btn_check_holo_dark);
            chkCandidateItemBox.setTypeface(Typeface.DEFAULT_BOLD);
            chkCandidateItemBox.setTextColor(ctx.getResources().getColor(R.color.developers4utheme_color));
            chkCandidateItemBox.setEnabled(true);
            chkCandidateItemBox.setClickable(true);
            chkCandidateItemBox.setGravity(Gravity.LEFT);
            chkCandidateItemBox.setGravity(Gravity.CENTER_VERTICAL);
            // The CanID string is the only link from a box back to its JSON element.
            chkCandidateItemBox.setTag(canID);
            chkCandidateItemBox.setText(lastUpdated);
            chkCandidateItemBox.setOnClickListener(this);
            this.layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT
                    ,LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // findViewWithTag matches the box it is called on, so the box itself gets full width.
            chkCandidateItemBox.findViewWithTag(canID).setLayoutParams(this.layoutParams);
            linearLayoutTarget.addView(chkCandidateItemBox);
        }

    }

    public interface ISearchForCandidateResultsDynamicLayout{
        public void postBackCandidateSelectedFromSearchForCandidateResults(JSONObject jsonObject);
    }

    //Override - Listen for get selected item
    @Override
    public void onClick(View v) {
        JSONObject tempCandidateJSONObject = null;
        // Overwrites the shared field with the tapped box's tag; the build loop has finished with
        // it by now.
        canID = v.getTag().toString();
        final int iCount = jsonArray.length();

        // String comparison against each element's CanID, where the first match wins. An element
        // that cannot be read is logged and passed over, and if nothing matches the listener gets
        // null.
        for (int i = 0; i < iCount; i++) {
            try{
                if(jsonArray.getJSONObject(i).getString("CanID").equals(canID)){
                    tempCandidateJSONObject = jsonArray.getJSONObject(i);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ( (CheckBox) v ).setChecked(false);
        // The box was unticked on the line above before this callback, so the list never keeps a
        // tick from an earlier tap.
        caller.postBackCandidateSelectedFromSearchForCandidateResults(tempCandidateJSONObject);
    }
}
