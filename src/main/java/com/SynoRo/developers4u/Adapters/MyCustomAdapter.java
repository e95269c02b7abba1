/*
 * Backs a list view whose rows, inflated from one layout, show the same string in a label and in a
 * button; tapping a row's button pops up an alert showing that text. getView reuses rows by
 * keeping their child views in a ViewHolder stored as the row's tag. Every button shares one
 * listener created in the constructor.
 */
package com.SynoRo.developers4u.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.SynoRo.developers4u.R;

import java.util.List;

public class MyCustomAdapter extends ArrayAdapter{
    /**
     * The activity this adapter inflates its rows and shows its alerts on.
     */
    private Activity context;
    private final List<String> list;
    /**
     * One listener for all row buttons. It reads the text off whichever button was tapped, so it
     * needs no per-row state.
     */
    private View.OnClickListener adapterDynaListener = null;

    public MyCustomAdapter(Activity context,List<String> list) {
        super(context, R.layout.fragment_items, list);
        this.context = context;
        this.list = list;

        //ESSENTIAL FOR CLICK EVENT INSIDE LISTVIEW
        adapterDynaListener = new View.OnClickListener() {

            //Listener for the buttons in the list view
            @Override public void onClick(View v) {
                Button b = (Button)v ;
                String buttonText = b.getText().toString();
                // The dialog is built on the activity passed to the constructor, not on the tapped
                // view's context.
                new AlertDialog.Builder(MyCustomAdapter.this.context).setTitle("Alert").setMessage(buttonText).setNeutralButton("OK", null).show();
            }

        };
    }

    static class ViewHolder {
        protected ImageView image_list_image;
        protected TextView lbl_list_item;
        protected Button cmd_list_button;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        // A fresh holder is made on each call, but it is discarded when a recycled row supplies
        // its own through the tag.
        ViewHolder viewHolder = new ViewHolder();
        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            // Inflated with no parent, so the layout root's own layout parameters are not applied
            // by the list.
            view = inflator.inflate(R.layout.fragment_items, null);
            viewHolder.image_list_image = (ImageView) view.findViewById(R.id.image_list_image);
            viewHolder.lbl_list_item = (TextView) view.findViewById(R.id.lbl_list_item);
            viewHolder.cmd_list_button = (Button) view.findViewById(R.id.cmd_list_button);
            viewHolder.cmd_list_button.setTag(viewHolder);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)view.getTag();
        }
        // Set on every call, for new and reused rows alike, so a recycled row never shows the text
        // of its former position.
        viewHolder.lbl_list_item.setText(list.get(position).toString());
        viewHolder.cmd_list_button.setText(list.get(position).toString());
        viewHolder.cmd_list_button.setOnClickListener(adapterDynaListener);
        return view;
    }


    @Override
    public int getCount(){
        int iReturnValue;
        // An empty list reports no rows, so getView is never asked for one.
        if(list.size() > 0) {
            iReturnValue = list.size();
        }else{
            iReturnValue = 0;
        }
        return iReturnValue;
    }

    @Override
    public Object getItem(int position){
        // Returns the position itself, boxed as an Integer, not the string stored at that
        // position.
        return position;
    }

    @Override
    public long getItemId(int position){
        // Row IDs are the positions, so they change whenever entries move in the list.
        return position;
    }

}
