/*
 * Shows ads in a dialog. prepare builds a three-column grid whose adapter reads the shared ads
 * list. start asks the ad service for ads and appends whatever arrives to that list, and show
 * opens the dialog. prepare has to run before start and show, because the ad callback uses the
 * adapter and show uses the dialog, and both are null until then. Until a batch is delivered,
 * getCount is 0 and the grid has no cells.
 */
package com.ixtedex.ringtone.devices.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cloudtech.ads.core.CTAdvanceNative;
import com.cloudtech.ads.core.CTImageRatioType;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.cloudtech.ads.core.MultiAdsEventListener;
import com.ixtedex.ringtone.devices.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift panel of the home screen: a dialog with a grid of CloudTech native ads.
 */
public class GiftAnimator {

    private Activity activity;
    private Dialog dialog;
    private GiftAdapter adapter;
    /**
     * Filled only by start's success callback and read by every adapter method. Nothing clears it,
     * so a second start adds to what is already there.
     */
    private List<CTAdvanceNative> ads = new ArrayList<>();

    public GiftAnimator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the panel; it stays empty until ads arrive.
     */
    public void prepare() {
        adapter = new GiftAdapter();
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(grid);
    }

    /**
     * Asks for the ads that fill the grid. A failed request leaves it empty.
     */
    public void start() {
        // Asks for 10 ads with a 1:1 image ratio. The answer comes later through the listener, not
        // as a return value.
        CTService.getMultiNativeAds(10, "YOUR_CLOUDTECH_SLOT_ID", activity, CTImageRatioType.RATIO_1_TO_1,
                new MultiAdsEventListener() {
                    @Override
                    public void onMultiNativeAdsSuccessful(List<CTAdvanceNative> list) {
                        ads.addAll(list);
                        // Without this the grid would keep the count it read before the ads came
                        // and show none of them.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onAdviewGotAdFail(CTNative ad) {
                    }
                });
    }

    public void show() {
        dialog.show();
    }

    class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public Object getItem(int position) {
            return ads.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cell is inflated only when the grid has no view to recycle. A recycled view gets
            // its image, title and click area overwritten below.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.gift_list_view_item, parent, false);
            }
            CTAdvanceNative ad = ads.get(position);
            Glide.with(activity.getApplicationContext()).load(ad.getImageUrl())
                    .into((ImageView) convertView.findViewById(R.id.iv_gift_icon));
            ((TextView) convertView.findViewById(R.id.tv_gift_title)).setText(ad.getTitle());
            // Registered on every bind, recycled cells included, so the click area follows the ad
            // now in the cell.
            ad.registeADClickArea(convertView);
            return convertView;
        }
    }
}
