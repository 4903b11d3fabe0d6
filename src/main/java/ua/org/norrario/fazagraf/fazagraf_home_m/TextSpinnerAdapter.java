package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner rows take their text size and padding from UiHelper, so initMetrics must run before the
 * spinner is shown.
 */
class TextSpinnerAdapter extends ArrayAdapter
{

    // Invoke the suitable constructor of the ArrayAdapter class
    TextSpinnerAdapter(Context context, int textViewResourceId)
    { super(context, textViewResourceId); }

    // Invoke the getView method of ArrayAdapter and return
    // the item view of the selected spinner item
    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
        // The inherited view is assumed to be a TextView, which holds for simple_spinner_item.
        TextView v = (TextView) super.getView(i, convertView, parent);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP,
           UiHelper.textSizeSp);
        v.setTextColor(0xff000000);
        v.setPadding(UiHelper.paddingPx, UiHelper.paddingPx,
              UiHelper.paddingPx, UiHelper.paddingPx);
        v.setSingleLine(false);
        v.setGravity(Gravity.CENTER);

        return v;
    }

    // Invoke the getDropDownView method of ArrayAdapter and return
    // the drop down view for spinner items
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down list is left aligned while the closed spinner is centred; both allow
        // several lines.
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP,
           UiHelper.textSizeSp);

        v.setTextColor(0xff000000);
        v.setPadding(UiHelper.paddingPx, UiHelper.paddingPx,
           UiHelper.paddingPx, UiHelper.paddingPx);
        v.setSingleLine(false);
        v.setGravity(Gravity.LEFT);

        return v;
    }
}
