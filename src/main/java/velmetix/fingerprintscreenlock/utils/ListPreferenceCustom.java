package velmetix.fingerprintscreenlock.utils;

import android.content.Context;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ListPreferenceCustom extends ListPreference {
    public ListPreferenceCustom(Context context) {
        super(context);
    }

    public ListPreferenceCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreferenceCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = view.findViewById(android.R.id.title);
        // The null checks let the same styling work with row layouts that have no title or no
        // summary.
        if (title != null) {
            // Turning off single-line lets long titles wrap instead of being cut off.
            title.setSingleLine(false);
            title.setTextSize(18);
            title.setTextColor(Color.BLACK);
        }

        TextView summary = view.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setTextColor(Color.BLACK);
        }
    }


}
