/*
 * A checkbox preference that restyles its row after the framework binds it: the title becomes
 * multi-line, 18sp and black, and the summary and checkbox text turn black. The three constructors
 * only pass through to CheckBoxPreference, so it can be created from code or from XML.
 */
package velmetix.fingerprintscreenlock.utils;

import android.content.Context;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class CheckBoxPreferenceCustom extends CheckBoxPreference {
    public CheckBoxPreferenceCustom(Context context) {
        super(context);
    }

    public CheckBoxPreferenceCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreferenceCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        // The super call must come first, because it fills in the row views that the following
        // lines restyle.
        super.onBindView(view);
        TextView title = view.findViewById(android.R.id.title);
        // Each view is looked up by its framework id and skipped if the row layout does not
        // contain it.
        if (title != null) {
            title.setSingleLine(false);
            // setTextSize(float) takes scaled pixels, so the size follows the user's font scale.
            title.setTextSize(18);
            title.setTextColor(Color.BLACK);
        }

        TextView summary = view.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setTextColor(Color.BLACK);
        }

        CheckBox checkBox = view.findViewById(android.R.id.checkbox);
        if (checkBox != null) {
            checkBox.setDrawingCacheBackgroundColor(Color.BLACK);
            checkBox.setTextColor(Color.BLACK);
        }
    }
}
