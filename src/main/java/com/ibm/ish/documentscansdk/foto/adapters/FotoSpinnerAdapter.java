/*
 * Builds the spinner rows for FotoSpinnerItemModel entries from one row layout. The closed spinner
 * shows an item's keys text in white. The open list shows each item's title and gives the row at
 * selectedPosition its own highlight color. Rows are reused through a Holder kept in each view's
 * tag. Counts and binding read this class's own list, so setData and updateSelectedPos take effect
 * on the next redraw.
 */
package com.ibm.ish.documentscansdk.foto.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ibm.ish.documentscansdk.R;
import com.ibm.ish.documentscansdk.foto.models.FotoSpinnerItemModel;

import java.util.List;

public class FotoSpinnerAdapter extends ArrayAdapter<FotoSpinnerItemModel> implements SpinnerAdapter {

    /**
     * Keeps the row's icon and text views so a reused row is rebound without another findViewById.
     */
    private static class Holder {
        private ImageView iconImgView;
        private TextView titleTxtView;
    }

    private LayoutInflater inflater;
    private List<FotoSpinnerItemModel> items;
    /**
     * Starts at 0, so the first item is highlighted until updateSelectedPos is called.
     */
    private int selectedPosition;

    public FotoSpinnerAdapter(Activity context, List<FotoSpinnerItemModel> items) {
        // The base class gets the same list, but getCount and binding use the items field, which
        // setData can replace.
        super(context, R.layout.foto_take_picture_spinner_row, items);
        this.items = items;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View cachedView, ViewGroup parent) {
        // A reused view without a Holder tag cannot be rebound, so a new row is inflated instead.
        if (cachedView == null || cachedView.getTag() == null) {
            cachedView = buildConvertView();
        }
        Holder holder = (Holder) cachedView.getTag();
        FotoSpinnerItemModel item = items.get(position);

        if (item != null) {
            // The selected row uses the current-state color for both text and icon; other rows use
            // separate text and icon colors.
            if (position == selectedPosition) {
                setHolderResources(holder, item.getTitle(),
                        ContextCompat.getColor(getContext(), R.color.foto_take_picture_flash_spinner_current_state_color),
                        item.getIcon(),
                        ContextCompat.getColor(getContext(), R.color.foto_take_picture_flash_spinner_current_state_color));
            } else {
                setHolderResources(holder, item.getTitle(),
                        ContextCompat.getColor(getContext(), R.color.foto_take_picture_flash_spinner_text_color),
                        item.getIcon(),
                        ContextCompat.getColor(getContext(), R.color.foto_take_picture_flash_img_inside_spinner_color));
            }
        }
        return cachedView;
    }

    @Override
    public View getView(int position, View cachedView, ViewGroup parent) {
        if (cachedView == null || cachedView.getTag() == null) {
            cachedView = buildConvertView();
        }
        Holder holder = (Holder) cachedView.getTag();
        FotoSpinnerItemModel item = items.get(position);

        if (item != null) {
            // The closed spinner shows getKeys instead of getTitle, so it can show different text
            // from the open list.
            setHolderResources(holder, item.getKeys(),
                    ContextCompat.getColor(getContext(), R.color.white),
                    item.getIcon(),
                    ContextCompat.getColor(getContext(), R.color.foto_take_picture_flash_spinner_color));
        }
        return cachedView;
    }

    public void updateSelectedPos(final int selectedPos) {
        selectedPosition = selectedPos;
    }

    /**
     * The count follows the new list. Like updateSelectedPos, this does not notify the adapter.
     */
    public void setData(List<FotoSpinnerItemModel> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // The count follows the field and not the base class list, so a list swapped in by setData
        // sets how many rows are drawn.
        return items.size();
    }


    public List<FotoSpinnerItemModel> getItems() {
        return items;
    }

    private View buildConvertView() {
        View cachedView = inflater.inflate(R.layout.foto_take_picture_spinner_row, null);
        Holder holder = new Holder();
        holder.iconImgView = (ImageView) cachedView.findViewById(R.id.spinner_image);

        holder.titleTxtView = (TextView) cachedView.findViewById(R.id.spinner_text);
        cachedView.setTag(holder);
        return cachedView;
    }

    private void setHolderResources(Holder holder, String title, int textColor, Drawable drawable, int color) {
        holder.titleTxtView.setText(title);
        holder.titleTxtView.setTextColor(textColor);
        holder.iconImgView.setImageDrawable(drawable);
        // SRC_IN replaces the icon's colors with the tint but keeps its alpha, so the icon keeps
        // its shape in one flat color.
        holder.iconImgView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
