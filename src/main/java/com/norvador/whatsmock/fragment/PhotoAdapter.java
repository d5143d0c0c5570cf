/*
 * Shows a list of bitmaps as image cells and reports the tapped bitmap to a single
 * PhotoSelectListener. The constructor keeps the caller's list object, so the item count and the
 * bitmap returned on a tap follow that list. The listener can be set or replaced at any time, and
 * taps are ignored while it is null.
 */
package com.norvador.whatsmock.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albert.whatsmock.free.R;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<Bitmap> bitmaps;
    private PhotoSelectListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates a PhotoViewHolder whatever the view
        // type.
        bindImage((PhotoViewHolder) holder, position);
    }

    public PhotoAdapter(Context context, List<Bitmap> bitmaps) {
        inflater = LayoutInflater.from(context);
        this.bitmaps = bitmaps;
    }

    public PhotoViewHolder createPhotoHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.fragment_photo_edit_image_item_list, viewGroup, false);
        return new PhotoViewHolder(view);
    }


    public void bindImage(PhotoViewHolder viewHolder, int position) {
        viewHolder.imageView.setImageBitmap(bitmaps.get(position));
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    public void setOnPhotoSelectedListener(PhotoSelectListener listener) {
        this.listener = listener;
    }

    public interface PhotoSelectListener {
        void onPhotoSelected(Bitmap bitmap);
    }

    /**
     * An inner class, so the click handler can reach the adapter's bitmaps and listener. The
     * bitmap is looked up by getAdapterPosition when the tap happens, so it matches the row's
     * current position.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.fragment_photo_edit_image_iv);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoSelected(bitmaps.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
