/*
 * Builds a vertical list of checkboxes, one per string in the given array, inside a container
 * found in a supplied view, and reports the checked labels back through a callback interface. The
 * constructor creates and tags the boxes, so it must run before any other method. Each box's tag
 * is its array index, and that tag links the boxes to the stored array in every later lookup.
 * setChecked pre-checks boxes whose text matches given strings. Clicking the commit button gathers
 * the checked labels in array order and posts them to the caller.
 */
package com.SynoRo.developers4u.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.SynoRo.developers4u.R;
import com.SynoRo.developers4u.UtilityFunctions.DPDensity;

import java.util.ArrayList;

public class SkillsPlatformsDynamicLayout implements View.OnClickListener
{
    public interface ISkillsPlatformsDynamicListView {
        void postBackSkillsPlatformsFromSkillsPlatformsDynamicListView(String[] checkedResultSet);
    }
    ISkillsPlatformsDynamicListView caller;
    private Context context;
    private String[] skillsPlatforms;
    private Button BtnSkillsPlatformsListPopupCommit;
    /**
     * Pixel count that DPDensity returns for 1 dp; the checkbox drawable padding below is 35 times
     * this value.
     */
    private int dpDensity;
    private LinearLayout linearLayoutTarget;
    private LinearLayout.LayoutParams layoutParams;

    public SkillsPlatformsDynamicLayout(ISkillsPlatformsDynamicListView caller, Activity context, View baseView,
                                        String[] skillsPlatforms) {
        this.caller = caller;
        this.context = context;
        this.skillsPlatforms = skillsPlatforms;

        dpDensity = DPDensity.getPxFromDP(1, context.getResources());

        int numberOfChecksToCreate = skillsPlatforms.length;

        // baseView must contain both this button and the container looked up below; clicks on the
        // button go to this object's onClick.
        BtnSkillsPlatformsListPopupCommit = (Button) baseView.findViewById(R.id.BtnSkillsPlatformsListPopupCommit);
        BtnSkillsPlatformsListPopupCommit.setOnClickListener(this);

        linearLayoutTarget = (LinearLayout) baseView.findViewById(R.id.LLayoutSkillsPlatformsListPopupContainer);

        // Each box's tag is its index in skillsPlatforms, and getItemChecked and setChecked find
        // boxes by that tag, so tags and array positions must stay aligned.
        for (int i = 0; i < numberOfChecksToCreate; i++) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setCompoundDrawablePadding(35 * dpDensity);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            checkBox.setBackgroundResource(R.drawable.categories_check_box_bg);
            checkBox.setButtonDrawable(R.drawable.developers4utheme_btn_check_holo_dark);
            checkBox.setTypeface(Typeface.DEFAULT_BOLD);
            checkBox.setTextColor(context.getResources().getColor(R.color.developers4utheme_color));
            checkBox.setEnabled(true);
            checkBox.setClickable(true);
            checkBox.setGravity(Gravity.LEFT);
            checkBox.setGravity(Gravity.CENTER_VERTICAL);
            checkBox.setTag(i);
            checkBox.setText(skillsPlatforms[i]);

            layoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // findViewWithTag on the new box matches the box itself, because its own tag is i, so
            // the layout params land on this same checkbox.
            checkBox.findViewWithTag(i).setLayoutParams(layoutParams);

            linearLayoutTarget.addView(checkBox);
        }
    }

    /**
     * Walks indices in array order, so the result keeps that order: for {"Java","PHP","C#"} with
     * PHP and C# checked it returns {"PHP","C#"}. With nothing checked it returns an empty array;
     * it returns null only when skillsPlatforms is null.
     */
    public String[] getCheckedControlsAsStringArray() {
        if (skillsPlatforms != null) {
            ArrayList<String> collectedCheckedValues = new ArrayList<>();
            int numberOfSelectedControls = skillsPlatforms.length;

            for (int i = 0; i < numberOfSelectedControls; i++) {
                String checkBoxValue = getItemChecked(i);
                // An empty string marks an unchecked box, so a checked box whose label is empty is
                // also left out.
                if (!(checkBoxValue.equals("")))
                    collectedCheckedValues.add(checkBoxValue);
            }

            int numberOfCheckedControls = collectedCheckedValues.size();
            String[] arr = new String[numberOfCheckedControls];
            for (int i = 0; i < numberOfCheckedControls; i++) {
                arr[i] = collectedCheckedValues.get(i);
            }
            return arr;
        }
        return null;
    }

    private String getItemChecked(int i) {
        CheckBox item =
                (CheckBox) linearLayoutTarget.findViewWithTag(i);

        if (item.isChecked())
            return skillsPlatforms[i];
        else
            return "";
    }

    /**
     * Only checks boxes and never unchecks them. Each given string is compared exactly with every
     * box's text, and strings that match no box are ignored. The argument must not be null, as its
     * length is read.
     */
    public void setChecked(String[] strSkillsPlatforms)
    {
        int numberOfProvidedCheckedValues = strSkillsPlatforms.length;
        int numberOfCBToCheck = skillsPlatforms.length;

        for (int i = 0; i  < numberOfProvidedCheckedValues; i++)
        {
            for (int k = 0; k < numberOfCBToCheck; k++)
            {
                CheckBox item =
                        (CheckBox) linearLayoutTarget.findViewWithTag(k);
                if (item != null)
                {
                    if (item.getText().toString().equals(strSkillsPlatforms[i])) {
                        item.setChecked(true);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Posts the labels checked at the moment of the click, so each click on the commit button
        // sends a fresh array.
        caller.postBackSkillsPlatformsFromSkillsPlatformsDynamicListView(getCheckedControlsAsStringArray());
    }
}
