/*
 * Shows device images as a grid of thumbnails loaded by Glide from each GalleryImage's file path.
 * Every row shares one click listener and carries its GalleryImage as the tag so the listener
 * knows which image was picked.
 */
package com.norvador.whatsmock.adapters;

import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albert.whatsmock.free.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvador.whatsmock.models.GalleryImage;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private ArrayList<GalleryImage> images;
    private View.OnClickListener clickListener;

    public GalleryAdapter(ArrayList<GalleryImage> images, View.OnClickListener clickListener) {
        this.images = images;
        this.clickListener = clickListener;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_gallery_image, null);
        view.setOnClickListener(clickListener);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        GalleryImage image = images.get(position);
        // Context.getColor exists only from API 23 (M), so older versions take the colour from
        // Resources; only a missing resource is caught here.
        try {
            // Set image holder background
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                holder.thumbnail.setBackgroundColor(holder.thumbnail.getContext().getColor(R.color.gallery_thumb_bg));
            else
                holder.thumbnail.setBackgroundColor(holder.thumbnail.getContext().getResources().getColor(R.color.gallery_thumb_bg));
            if (!TextUtils.isEmpty(image.getPath())) {
                // Loads the file scaled and centre-cropped to 100 by 100 pixels, so the thumbnails
                // stay small whatever the source size.
                Glide.with(holder.thumbnail.getContext())
                        .load(new File(image.getPath()))
                        .apply(new RequestOptions().centerCrop().override(100, 100))
                        .into(holder.thumbnail);
            } else {
                // An empty path clears any pending or previous load, so a recycled holder does not
                // keep showing another image.
                Glide.with(holder.thumbnail.getContext()).clear(holder.thumbnail);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Set outside the try block, so the tag is updated even when the colour lookup fails.
        holder.itemView.setTag(image);
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivGalleryThumb);
        }
    }
}
