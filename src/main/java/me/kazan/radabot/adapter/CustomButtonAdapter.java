/*
 * Shows a RecyclerView list with a header form at position 0 (title, press and release fields, an
 * add button and an edit switch), followed by one row per item. Items live in a list copied from
 * the constructor's array. The header's add button appends an item and refreshes the whole list.
 * Every other position is shifted by one to skip the header, so getItemCount, getItemViewType and
 * onBindViewHolder must keep the same offset.
 */
package me.kazan.radabot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.kazan.radabot.Config;
import me.kazan.radabot.R;

/**
 * Dynamic grid button
 */

public class CustomButtonAdapter extends RecyclerView.Adapter<CustomButtonAdapter.ViewHolder> {

    /**
     * Serves as both the header's view type and its adapter position, because the code compares
     * positions against it directly.
     */
    public static final int TYPE_HEADER = 0;
    /**
     * A separate ArrayList, so items added from the header change this list and not the caller's
     * array.
     */
    List<Config.ItemsConfig> itemsConfigList;

    public CustomButtonAdapter(Config.ItemsConfig[] data) {

        itemsConfigList = new ArrayList<>();
        // A null array leaves the list empty, so only the header row is shown.
        if(data != null) itemsConfigList.addAll(Arrays.asList(data));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create view
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        View v = null;
        // getItemViewType gives 0 only for position 0, so exactly one header is inflated; all
        // other positions use the item layout.
        if(viewType == TYPE_HEADER){
            v = inflater.inflate(R.layout.item_header, null);
        }
        else {
            v = inflater.inflate(R.layout.item_, null);

            View view = v.findViewById(R.id.item_image_view);
            // The image height follows the screen width, not the cell width: with 1080 px it is
            // (int)(1080 / 3.2) = 337 px.
            view.getLayoutParams().height = (int) (metrics.widthPixels / 3.2);
        }

        //return view holder
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Item rows are offset by the header, so position 1 binds list index 0 and position n
        // binds index n-1.
        if(position != TYPE_HEADER){
            holder.bind(itemsConfigList.get(position-1));
        }
        else {

            //set add new button layout
            holder.itemView.findViewById(R.id.item_add_button)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {

                                //find information view
                                EditText edtTitle= (EditText) holder.itemView.findViewById(R.id.item_add_title);
                                EditText edtPress = (EditText) holder.itemView.findViewById(R.id.item_add_press);
                                EditText edtRelease = (EditText) holder.itemView.findViewById(R.id.item_add_release);

                                //get information
                                String title = edtTitle.getText().toString();
                                String press = edtPress.getText().toString();
                                String release = edtRelease.getText().toString();

                                // The fields are cleared before the title check, so an entry with
                                // an empty title is both discarded and wiped.
                                edtTitle.setText("");
                                edtPress.setText("");
                                edtRelease.setText("");

                                //prevent empty item name
                                if(!TextUtils.isEmpty(title)){

                                    //create item from info
                                    Config.ItemsConfig item = new Config.ItemsConfig(title, press, release);
                                    // A new item goes at the end of the list, so it appears at
                                    // adapter position equal to the new list size.
                                    itemsConfigList.add(item);

                                    //notify adapter update
                                    notifyDataSetChanged();
                                }

                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });

            //update edit indicator text on switch change
            Switch aSwitch = (Switch) holder.itemView.findViewById(R.id.item_edit_switch);
            aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    TextView txtEnable = (TextView) holder.itemView.findViewById(R.id.item_edit_enable);

                    // This only changes the label; the switch state is stored nowhere in this
                    // adapter.
                    txtEnable.setText("Click to edit: " + ((isChecked) ? "Enable" : "Disable"));
                }
            });

        }


    }

    @Override
    public int getItemCount() {

        // The extra row is the header, so an empty list still reports 1.
        return itemsConfigList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Any position other than the header gets view type 1, the item layout.
        return (position == TYPE_HEADER) ? TYPE_HEADER : 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        TextView txtItemName;

        public ViewHolder(View itemView) {
            super(itemView);

            //get item view
            txtItemName = (TextView) itemView.findViewById(R.id.item_name);

        }

        /**
         * A null item leaves the holder's old text in place, which a recycled view may still show.
         */
        void bind(Config.ItemsConfig item){

            if(item != null){

                //set row of product button
                txtItemName.setText(item.getItemName());
            }
        }
    }
}
