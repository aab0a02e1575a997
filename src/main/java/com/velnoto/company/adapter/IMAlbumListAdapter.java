/*
 * Shows picture folders, each an IMPictureModel, as rows with a cover image, a folder name and an
 * image count. getView inflates a row only when none is recycled and finds its views through
 * MyViewHolder.get. It loads the folder's top image from local storage with Picasso, and falls
 * back to a placeholder drawable when it cannot.
 */
package com.velnoto.company.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnoto.company.R;
import com.velnoto.company.controls.MyImageView;
import com.velnoto.company.model.IMPictureModel;

import java.io.File;
import java.util.List;

public class IMAlbumListAdapter extends BaseAdapter {

    private List<IMPictureModel> list;
    private Activity mContext;
    protected LayoutInflater mInflater;

    private Point mPoint = new Point(0, 0);

    public IMAlbumListAdapter(Activity context, List<IMPictureModel> list, float densityScale) {
        mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        if (list.size() > 0) {
            return list.size();
        } else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Items are identified only by their position, so an item's ID changes when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMPictureModel mImageBucket = list.get(position);
        String path = mImageBucket.getTopImagePath();

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_pick_picture_total_item, null);
        }

        MyImageView cover = MyViewHolder.get(convertView, R.id.group_image);
        TextView name = MyViewHolder.get(convertView, R.id.group_title);
        TextView num = MyViewHolder.get(convertView, R.id.group_count);

        name.setText(mImageBucket.getFolderName());
        // For a folder holding 12 images this shows "(12)".
        num.setText("(" + Integer.toString(mImageBucket.getImageCounts()) + ")");

        // The cover is loaded only when the path is an existing regular file; a missing path or a
        // directory gets the picture_not_found placeholder.
        File f = new File(path);
        if (f.exists() && f.isFile()) {
            // The catch covers only exceptions thrown while the Picasso request is being started;
            // Picasso loads the image itself into the view asynchronously.
            try {
                Picasso.with(mContext).load(f).into(cover);
            } catch (Exception e) {
                cover.setImageResource(R.mipmap.picture_not_found);
            }
        } else {
            cover.setImageResource(R.mipmap.picture_not_found);
        }
        return convertView;
    }
}
