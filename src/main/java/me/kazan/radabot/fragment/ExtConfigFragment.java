package me.kazan.radabot.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.kazan.radabot.Config;
import me.kazan.radabot.MainActivity;
import me.kazan.radabot.R;
import me.kazan.radabot.adapter.ItemButtonAdapter;

/**
 * Additional config fragment
 * for edit, add, remove custom button
 */

public class ExtConfigFragment extends RecyclerFragment {

    //configuration
    Config mConfig;
    MainActivity mAct;

    //grid columns
    final int NUM_OF_COLUMNS = 3;

    //mode
    boolean editableMode;
    List<Config.ItemsConfig> customList;

    //dialog
    int selectedPosition;
    Switch switchCustomEditableMode;
    EditText inputName, inputPress, inputRelease;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host activity to be MainActivity. All button codes are sent
        // through it.
        mAct = (MainActivity) getActivity();

        //start configuration
        mConfig = Config.getDefaultConfig();
        // Starts from the default config. customList is the working list that updateAdapter writes
        // back to it.
        customList = new ArrayList<>();

        //get custom config
        Config.ItemsConfig[] itemsConfigs = mConfig.getExtConfigs();
        // With no extended items, the list is seeded from the home items. Arrays.asList does not
        // copy the elements, so editing an item with Change also alters the same object in the
        // config array.
        if (itemsConfigs == null || itemsConfigs.length == 0){
            itemsConfigs = mConfig.getHomeConfigs();
        }
        customList.addAll(Arrays.asList(itemsConfigs));

        //edit mode
        view.findViewById(R.id.edit_mode_layout).setVisibility(View.VISIBLE);
        switchCustomEditableMode = (Switch) view.findViewById(R.id.item_edit_switch);

        //set grid manage
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), NUM_OF_COLUMNS);
        mRecyclerView.setLayoutManager(layoutManager);

        //create adapter to present data
        setAdapter(new ItemButtonAdapter(customList
                .toArray(new Config.ItemsConfig[customList.size()])));

        //add listener to recycle view
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            // Per-gesture state: child and position are set on ACTION_DOWN and read by the later
            // events of the same gesture.
            View child;
            int position = -1;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                // In edit mode no code is sent. A tap that goes down and up over the same item
                // selects it and opens the dialog prefilled with it. Releasing over another item
                // clears the selection.
                if (editableMode){

                    //custom mode
                    switch (e.getAction()){
                        case MotionEvent.ACTION_DOWN:{

                            //find child view
                            Log.d("MotionEvent", "Down");
                            child = rv.findChildViewUnder(e.getX(), e.getY());

                            //find position
                            position = rv.getChildAdapterPosition(child);

                            break;
                        }

                        case MotionEvent.ACTION_UP:

                            Log.d("MotionEvent", "Up");

                            //get new position
                            child = rv.findChildViewUnder(e.getX(), e.getY());
                            int newPosition = rv.getChildAdapterPosition(child);

                            //check position
                            if(position == newPosition){
                                selectedPosition = position;
                                showDialog();
                            } else selectedPosition = -1;

                            break;

                        default:

                    }

                }
                else {

                    //normal mode
                    switch (e.getAction()){

                        // In normal mode, a press sends the item's start code. A touch outside any
                        // item gives an invalid position, so get throws and nothing is sent.
                        case MotionEvent.ACTION_DOWN:{

                            //find child view
                            Log.d("MotionEvent", "Down");
                            child = rv.findChildViewUnder(e.getX(), e.getY());

                            //get position
                            position = rv.getChildAdapterPosition(child);

                            //send code
                            try {
                                mAct.sendButtonPressed(customList.get(position).getItemStartCode());
                            }
                            catch (Exception ignored){

                            }

                            break;

                        }

                        // The stop code goes to the item tracked in position, which ACTION_MOVE
                        // may have changed since the press. A gesture cancelled by the system or a
                        // parent ends the press like a release.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:{

                            Log.d("MotionEvent", "Up");

                            try {
                                mAct.sendButtonPressed(customList.get(position).getItemStopCode());
                            }
                            catch (Exception ignored){

                            }

                            break;

                        }

                        // Sliding onto another item sends stop for the old one and start for the
                        // new one, so only one item is held at a time. Moving off all items sets
                        // position to -1, and sliding back onto an item starts it.
                        case MotionEvent.ACTION_MOVE:{

                            //find new position
                            child = rv.findChildViewUnder(e.getX(), e.getY());
                            int newPosition = rv.getChildAdapterPosition(child);

                            //new position & not yet stop last code
                            if(newPosition != position){
                                try {

                                    //just show for this case
                                    Log.d("MotionEvent", "Move to new position");

                                    //stop and start new position
                                    if(position >= 0) mAct.sendButtonPressed(customList.get(position).getItemStopCode());
                                    position = newPosition;
                                    mAct.sendButtonPressed(customList.get(position).getItemStartCode());
                                }
                                catch (Exception ignored){

                                }
                            }

                            break;
                        }
                    }
                }

                // Returning false only observes the touches. Child views and scrolling still
                // receive them.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                //don't touch
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                //don't do nothing
            }
        });


        //add interact mode listen to view
        switchCustomEditableMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Toggling the mode drops any selection, so a later Change or Remove cannot act on
                // a stale index.
                editableMode = isChecked;

                //update editable indicator
                switchCustomEditableMode.setText(isChecked ? "Enable": "Disable");

                //reset selected position
                selectedPosition = -1;

                //show add dialog if don't have any custom product
                if(customList == null || customList.size() == 0) showDialog();
            }
        });

        // setChecked fires the listener only if the switch was checked before. Otherwise no label
        // is set and no dialog opens at start.
        switchCustomEditableMode.setChecked(false);
    }

    /**
     * Rebuilds the adapter from a fresh array and writes the same list back with setExtConfigs.
     * This is the only place the extended items are stored into the config.
     */
    void updateAdapter(){

        //update adapter
        setAdapter(new ItemButtonAdapter(customList.toArray(new Config.ItemsConfig[customList.size()])));
        mAdapter.notifyDataSetChanged();

        //update configuration
        mConfig.setExtConfigs(customList.toArray(new Config.ItemsConfig[customList.size()]));
    }

    /**
     * Opens the item dialog. With an item selected, the fields are prefilled and Change and Remove
     * act on it. Add always appends a new item, whether or not one is selected.
     */
    void showDialog(){

        // and show user a dialog to get information from
        View content = LayoutInflater
                .from(getContext())
                .inflate(R.layout.dialog_custom_item, null);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(content)

                .setNegativeButton("Change", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //change selected item
                        if(selectedPosition >= 0){

                            //get inputted data
                            String name = getString(inputName);
                            String press = getString(inputPress);
                            String release = getString(inputRelease);

                            Config.ItemsConfig item = customList.get(selectedPosition);
                            item.setItemName(name);
                            item.setItemStartCode(press);
                            item.setItemStopCode(release);

                            //update adapter
                            updateAdapter();
                        }
                    }
                })

                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //get inputted data
                        String name = getString(inputName);
                        String press = getString(inputPress);
                        String release = getString(inputRelease);
                        Config.ItemsConfig item = new Config.ItemsConfig(name, press, release);

                        //add new item and update adapter
                        customList.add(item);
                        updateAdapter();
                    }
                }).setNeutralButton("Remove", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(selectedPosition >= 0){

                            //remove item
                            customList.remove(selectedPosition);
                            // Clears the index so it no longer points at the removed item or at
                            // the one shifted into its place.
                            selectedPosition = -1;

                            //update adapter
                            updateAdapter();
                        }
                    }
                })

                .create();

        // The fields are looked up before show. The button handlers read them at click time, so
        // they see what the user typed.
        inputName = (EditText) content.findViewById(R.id.input_name);
        inputPress = (EditText) content.findViewById(R.id.input_press);
        inputRelease = (EditText) content.findViewById(R.id.input_release);

        if(selectedPosition >= 0){

            //old position
            Config.ItemsConfig item = customList.get(selectedPosition);

            //set information
            inputName.setText(item.getItemName());
            inputPress.setText(item.getItemStartCode());
            inputRelease.setText(item.getItemStopCode());
        }

        dialog.show();
    }

    /**
     * Returns "" when the field is null or reading fails. Items may therefore be saved with empty
     * names or codes, since no empty-title check is made here, unlike in CustomButtonAdapter.
     */
    String getString(EditText input){

        String s = "";
        try {
            s = input.getText().toString();
        }
        catch (Exception ignored){}

        return s;
    }
}
