package velmetix.fingerprintscreenlock.utils;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PreferenceCustom extends  Preference{
    public PreferenceCustom(Context context) {
        super(context);
    }

    public PreferenceCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onBindView(View view) {
        // The super call must come first, because it fills in the title and summary views that are
        // restyled below.
        super.onBindView(view);

        TextView title = view.findViewById(android.R.id.title);
        // Each view is skipped if the bound row layout does not contain it.
        if (title != null) {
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
