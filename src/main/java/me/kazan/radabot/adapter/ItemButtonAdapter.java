/*
 * Shows each element of the given array as a grid cell labelled with its item name. The array
 * reference is stored as passed in, so getItemCount and onBindViewHolder both read that same
 * array.
 */
package me.kazan.radabot.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.kazan.radabot.Config;
import me.kazan.radabot.R;

/**
 * Grid button adapter
 */

public class ItemButtonAdapter extends RecyclerView.Adapter<ItemButtonAdapter.ViewHolder> {

    Config.ItemsConfig[] mItems;

    public ItemButtonAdapter(Config.ItemsConfig[] data) {

        mItems = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create view
        Context context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.item_, null);

        //set width and height for item
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        View view = v.findViewById(R.id.item_image_view);
        // Image height is screen width / 3.2, e.g. (int)(1080 / 3.2) = 337 px.
        view.getLayoutParams().height = (int) (metrics.widthPixels / 3.2);

        //return view holder
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // With a null array, nothing is bound and cells keep the layout's own text.
        if(mItems != null)
            holder.bind(mItems[position]);
    }

    @Override
    public int getItemCount() {

        // A null array still yields 12 unbound cells; otherwise the count is the array length.
        return (mItems == null) ? 12 : mItems.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        TextView txtItemName;

        public ViewHolder(View itemView) {
            super(itemView);

            //get item view
            txtItemName = (TextView) itemView.findViewById(R.id.item_name);
        }

        void bind(Config.ItemsConfig item){

            if(item != null){

                //set row of product button
                txtItemName.setText(item.getItemName());
            }
        }
    }
}
