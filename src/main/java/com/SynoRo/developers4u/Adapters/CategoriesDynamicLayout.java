/*
 * Builds one styled check box per category inside a target LinearLayout found in the passed view,
 * then reads or sets their ticks as a flat JSON object keyed by category ID. The constructor must
 * run first, because it stores the category list whose order and IDs every later call reuses. Each
 * box carries its category's ID as its tag. getCheckedBoxes, getItemChecked, setCheckedBoxes and
 * getIsOneOrMoreChecked all find the boxes again by that tag inside the target layout, instead of
 * keeping references to them.
 */
package com.SynoRo.developers4u.Adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.SynoRo.developers4u.DBObjects.CategoriesObject;
import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DPDensity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesDynamicLayout {

    //Variables
    private int dpDensity;
    private Activity context;
    /**
     * Kept after construction. Its index order drives every later lookup, and each entry's ID must
     * equal the tag given to its box.
     */
    private ArrayList<CategoriesObject> categoriesObjects;
    private int linearLayoutTargetID;
    private LinearLayout linearLayoutTarget;
    private LinearLayout.LayoutParams layoutParams;

    //Object Constructor
    public CategoriesDynamicLayout(
            Activity ctx
            ,View v
            ,ArrayList<CategoriesObject> alCategories
            ,int linearLayoutID
            ,boolean isReadOnly
    ){
        //Set variables
        this.context = ctx;
        this.categoriesObjects = alCategories;
        int iCount = alCategories.size();
        this.linearLayoutTargetID = linearLayoutID;
        // Pixel count the helper returns for one dp, held as an int. The padding below multiplies
        // it, so a value of 2 gives 35 * 2 = 70 px.
        this.dpDensity = DPDensity.getPxFromDP(1, context.getResources());

        //Set target layout
        this.linearLayoutTarget = (LinearLayout) v.findViewById(this.linearLayoutTargetID);

        //Create custom check boxes
        //Add Check Boxes
        for(int i = 0; i < iCount; i++) {
            CheckBox chkCategoryItemBox = new CheckBox(context);
            chkCategoryItemBox.setCompoundDrawablePadding(35 * this.dpDensity);
            chkCategoryItemBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            chkCategoryItemBox.setBackgroundResource(R.drawable.categories_check_box_bg);
            chkCategoryItemBox.setButtonDrawable(R.drawable.developers4utheme_btn_check_holo_dark);
            chkCategoryItemBox.setTypeface(Typeface.DEFAULT_BOLD);
            chkCategoryItemBox.setTextColor(ctx.getResources().getColor(R.color.developers4utheme_color));
            chkCategoryItemBox.setEnabled(true);
            chkCategoryItemBox.setGravity(Gravity.LEFT);
            chkCategoryItemBox.setGravity(Gravity.CENTER_VERTICAL);

            // A read-only box ignores taps, but setCheckedBoxes can still change its ticked state
            // from code.
            if(isReadOnly){
                chkCategoryItemBox.setClickable(false);
            } else {
                chkCategoryItemBox.setClickable(true);
            }

            // The tag is the only link between a box and its category. Later lookups search the
            // target layout for a view whose tag equals this ID.
            chkCategoryItemBox.setTag(alCategories.get(i).getCatID());
            chkCategoryItemBox.setText(alCategories.get(i).getDescription());
            this.layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT
                    ,LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // findViewWithTag also matches the view it is called on, so with the tag just set it
            // returns this same box, which then gets full width and wrapping height.
            chkCategoryItemBox.findViewWithTag(alCategories.get(i).getCatID()).setLayoutParams(this.layoutParams);
            linearLayoutTarget.addView(chkCategoryItemBox);

        }

    }

    //Function to return formatted JSON string containing checked items
    public String getCheckedBoxes(){
        String sReturnString;
        String sTempString;
        int iCount = categoriesObjects.size();
        // Builds the text by hand: each category adds its quoted ID, a colon, 1 or 0 and a comma,
        // and the last comma is then cut. For IDs A (ticked) and B (not), the text grows to
        // {"A":1,"B":0, and ends as {"A":1,"B":0}.
        sReturnString =  "{";
        for(int i = 0; i < iCount; i++) {
            sTempString =  getItemChecked(i);
            sReturnString =  sReturnString + "\"" + categoriesObjects.get(i).getCatID() + "\":" + sTempString + ",";
        }
        sReturnString = sReturnString.substring(0,sReturnString.length() -1);
        sReturnString =  sReturnString + "}";
        return sReturnString;
    }

    /**
     * Looks up the box by the ID of the category at index i in the stored list. Returns "1" if it
     * is ticked and "0" if not, as text ready to drop into the JSON.
     */
    private String getItemChecked(int i){
        String sReturnString;
        CheckBox chkCategoryItemBox = (CheckBox) this.linearLayoutTarget.findViewWithTag(categoriesObjects.get(i).getCatID());
        if(chkCategoryItemBox.isChecked()){
            sReturnString = "1";
        } else {
            sReturnString = "0";
        }
        return sReturnString;
    }

    //Function to set checked boxes items against passed in string parameter
    public void setCheckedBoxes(String sJSONString) {
        // Null or empty input is replaced by a fixed object whose six keys are all 0, so the loop
        // below then runs six times.
        if(sJSONString == null || sJSONString.equals("")) {
            sJSONString =
                    "{\"ChkBespoke\":0,\"ChkBorland\":0,"
                    + "\"ChkMicrosoft\":0,\"ChkMobile\":0,"
                    + "\"ChkOpenSrc\":0,\"ChkWepApp\":0}";
        }

        JSONObject jsonObject = null;
        try {
            // Malformed JSON is only logged; jsonObject stays null and no box is changed.
            jsonObject = new JSONObject(sJSONString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jsonObject != null){
            // The count comes from the JSON's keys, but the box comes from the category at the
            // same index. Each pass looks up the JSON value stored under that category's own ID.
            int iCount = jsonObject.length();
            for(int i = 0; i < iCount; i++) {

                CheckBox chkCustomCategoryItem = (CheckBox) this.linearLayoutTarget.findViewWithTag(categoriesObjects.get(i).getCatID());

                String sValue = "";
                try {
                    // If this box's ID is not a key, the error is logged and sValue stays empty,
                    // so the box keeps its current state.
                    sValue = jsonObject.getString(chkCustomCategoryItem.getTag().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the exact strings "1" and "0" change the box; any other value leaves it as
                // it is. Android's getString coerces a number 1 to "1", so numeric and string
                // values both work.
                if(sValue.equals("1")){
                    chkCustomCategoryItem.setChecked(true);
                } else if(sValue.equals("0")){
                    chkCustomCategoryItem.setChecked(false);
                }
            }
        }

    }

    //Function to return a boolean if one or more boxes are checked
    public boolean getIsOneOrMoreChecked() {
        // Returns true at the first ticked box in list order. Returns false when none is ticked,
        // including for an empty list.
        int iCount = categoriesObjects.size();
        for(int i = 0 ; i < iCount; i++) {
            CheckBox chkCategoryItemBox = (CheckBox) this.linearLayoutTarget.findViewWithTag(categoriesObjects.get(i).getCatID());
            if(chkCategoryItemBox.isChecked()){
                return true;
            }
        }
        return false;
    }

}
