// Stand-in for the EqualizerView library, which no registry here serves: a plain View in each row.
package eu.gsottbauer.equalizerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A blank View that draws nothing, unlike the library's view, which draws animated equalizer bars.
 */
public class EqualizerView extends View {

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
