/*
 * Shows a list of color ints as circular swatches in a RecyclerView and reports the color of a
 * tapped swatch to a ColorPickerListener. Each holder installs its own click handler, which looks
 * up the color by the holder's current adapter position and reads the listener field at click
 * time. Because of that, setOnColorSelectedListener can be called before or after rows exist.
 * Binding builds a fresh layered drawable for each row, stacking a white dot and the color circle.
 */
package com.norvador.whatsmock.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albert.whatsmock.free.R;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {

    /**
     * Must not be null: getItemCount, binding and the click handler all read it directly.
     */
    private List<Integer> colors;
    private LayoutInflater inflater;
    private ColorPickerListener listener;

    public ColorPickerAdapter(Context context, List<Integer> colors) {
        this.inflater = LayoutInflater.from(context);
        this.colors = colors;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return inflateViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder viewHolder, int position) {
        populateViewHolder(viewHolder, position);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        View colorView;

        public ColorViewHolder(final View itemView) {
            super(itemView);

            colorView = itemView.findViewById(R.id.color_picker_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, taps are ignored. The position is read at click time
                    // rather than captured at bind time, so it follows the holder after it is
                    // recycled to another color.
                    if (listener != null) {
                        listener.onColorSelected(colors.get(ColorViewHolder.this.getAdapterPosition()));
                    }
                }
            });
        }
    }

    public ColorViewHolder inflateViewHolder(ViewGroup parent, int type) {
        // Inflated against the parent without attaching, so the item layout's parameters come from
        // the parent.
        View colorView = inflater.inflate(R.layout.color_picker_item_list, parent, false);

        return new ColorViewHolder(colorView);
    }

    public void populateViewHolder(ColorViewHolder viewHolder, int position) {
        setColorDrawable(viewHolder.colorView, colors.get(position));
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    /**
     * Called on every bind, so each row gets its own new drawable and is made visible.
     */
    private void setColorDrawable(View view, int color) {
        view.setVisibility(View.VISIBLE);

        // Circle color
        ShapeDrawable coloredCircle = new ShapeDrawable(new OvalShape());
        coloredCircle.setIntrinsicHeight(20);
        coloredCircle.setIntrinsicWidth(20);
        coloredCircle.setBounds(new Rect(0, 0, 20, 20));
        coloredCircle.getPaint().setColor(color);

        // Dot
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.setIntrinsicHeight(5);
        dot.setIntrinsicWidth(5);
        dot.setBounds(new Rect(0, 0, 5, 5));
        dot.getPaint().setColor(Color.WHITE);
        // In LayerDrawable's default nesting mode, a layer's padding insets the layers after it,
        // so the color circle sits 10 pixels in from each edge.
        dot.setPadding(10, 10, 10, 10);

        // LayerDrawable draws layers in array order, so the dot is drawn first and the color
        // circle on top of it.
        Drawable[] layers = { dot, coloredCircle };

        LayerDrawable finalDrawable = new LayerDrawable(layers);
        view.setBackgroundDrawable(finalDrawable);
    }

    public void setOnColorSelectedListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public interface ColorPickerListener {
        void onColorSelected(int color);
    }
}
