package me.kazan.radabot.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import me.kazan.radabot.Config;
import me.kazan.radabot.MainActivity;
import me.kazan.radabot.adapter.ItemButtonAdapter;

/**
 * Home button fragment
 */

public class HomeConfigFragment extends RecyclerFragment {

    MainActivity mAct;
    /**
     * Taken when the fragment is created. The touch handler reads getHomeConfigs() from it on
     * every event instead of keeping a copy.
     */
    Config mConfig = Config.getDefaultConfig();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAct = (MainActivity) getActivity();

        //set grid manage
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(layoutManager);

        //create adapter to present data
        setAdapter(new ItemButtonAdapter(mConfig.getHomeConfigs()));

        //add listener to recycle view
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            // Per-gesture state: position is set on ACTION_DOWN and followed through ACTION_MOVE,
            // so ACTION_UP stops the item that was last started.
            View child;
            int position = -1;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                // A press sends the item's start code and the release its stop code. Outside any
                // item the index is -1, so the array access throws, the exception is swallowed and
                // nothing is sent.
                switch (e.getAction()){

                    case MotionEvent.ACTION_DOWN:{

                        //find child view
                        Log.d("MotionEvent", "Down");
                        child = rv.findChildViewUnder(e.getX(), e.getY());

                        //get position
                        position = rv.getChildAdapterPosition(child);

                        //send code
                        try {
                            mAct.sendButtonPressed(mConfig.getHomeConfigs()[position].getItemStartCode());
                        }
                        catch (Exception ignored){

                        }

                        break;

                    }

                    // A gesture cancelled by the system or a parent ends the press like a release.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:{

                        Log.d("MotionEvent", "Up");

                        try {
                            mAct.sendButtonPressed(mConfig.getHomeConfigs()[position].getItemStopCode());
                        }
                        catch (Exception ignored){

                        }

                        break;

                    }

                    // Sliding onto another item stops the old one and starts the new one. Moving
                    // off all items stops the old one and sets position to -1, so sliding back onto
                    // an item starts it.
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
                                if(position >= 0) mAct.sendButtonPressed(mConfig.getHomeConfigs()[position].getItemStopCode());
                                position = newPosition;
                                mAct.sendButtonPressed(mConfig.getHomeConfigs()[position].getItemStartCode());
                            }
                            catch (Exception ignored){

                            }
                        }

                        break;
                    }
                }

                // Returns false so the listener only watches. Touches still reach the items and
                // scrolling.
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


    }

}
