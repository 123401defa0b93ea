/*
 * Wraps an Android EditText as a single-line box placed inside a FrameLayout. setPosition, the
 * input type mapping and a length filter configure it, and setVisible shows or hides it.
 * setVisible also copies the state into a static flag shared by every instance.
 */
package Leo.MA2.V9HPCU;

import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The native text box laid over a TextField while it is edited. TerrainMidlet shows it and hides
 * it once the static visible flag is cleared; id is the fieldId of the TextField it fills.
 */
public class myEditText extends EditText {

    public static boolean visible;

    public int id;

    /**
     * w and h become fixed layout params anchored top-left, so setPosition can later move the box
     * by changing its margins alone.
     */
    public myEditText(TerrainMidlet ctx, int w, int h) {
        super(ctx);
        setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.TOP));
        setSingleLine(true);
        setPadding(4, 0, 4, 0);
        setTextSize(12);
    }

    /** x is the left edge and y the vertical centre of the field, as TextField draws it. */
    public void setPosition(int x, int y) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = x;
        // Centres the box on y: for h 20 and y 100 the top margin is 90.
        lp.topMargin = y - lp.height / 2;
        setLayoutParams(lp);
    }

    /** 0 text, 1 number, 2 password, 3 plain text without suggestions (user name). */
    public void setmyInputType(int type) {
        switch (type) {
        case 1:
            setInputType(InputType.TYPE_CLASS_NUMBER);
            break;
        case 2:
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            break;
        case 3:
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            break;
        default:
            setInputType(InputType.TYPE_CLASS_TEXT);
            break;
        }
    }

    /**
     * Replaces every earlier filter with this single length limit.
     */
    public void setMaxTextInput(int max) {
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
    }

    public void setVisible(boolean v) {
        visible = v;
        setVisibility(v ? View.VISIBLE : View.GONE);
    }
}
