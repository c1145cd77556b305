// Stand-in for the qstumn BadgeView library (q.rorbin.badgeview, not served by any registry
// here): a badge drawn by a small rounded TextView. bindTarget swaps the target in its parent for
// a FrameLayout that holds the target (same index and layout params) and this badge on top of it.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A red count badge over a target view; hidden until a number or text is set.
 */
public class QBadgeView extends TextView implements Badge {

    private final GradientDrawable background = new GradientDrawable();
    private int number;
    private String text;
    private int gravity = Gravity.TOP | Gravity.END;
    private int offsetX;
    private int offsetY;

    public QBadgeView(Context context) {
        super(context);
        background.setColor(0xFFE84E40);
        background.setCornerRadius(dp(9));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setIncludeFontPadding(false);
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        setPadding(dp(4), 0, dp(4), 0);
        offsetX = dp(1);
        offsetY = dp(1);
        relayout();
        setVisibility(GONE);
    }

    @Override
    public Badge bindTarget(View target) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            throw new IllegalStateException("the badge target must have a parent");
        }
        if (parent.getTag() == QBadgeView.class) {
            parent.addView(this, params());
            return this;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout box = new FrameLayout(getContext());
        box.setTag(QBadgeView.class);
        if (parent instanceof RelativeLayout) {
            // siblings may be placed relative to the target's id
            box.setId(target.getId());
        }
        parent.addView(box, index, lp);
        box.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        box.addView(this, params());
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        // Any number of 0 or less hides the badge here; the library hides it only for 0 and draws
        // a plain dot for a negative number.
        show(number > 0 ? String.valueOf(number) : null);
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return number;
    }

    @Override
    public Badge setBadgeText(String text) {
        this.number = 0;
        show(text);
        return this;
    }

    @Override
    public String getBadgeText() {
        return text;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        relayout();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : (int) offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : (int) offsetY;
        relayout();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        setElevation(showShadow ? dp(2) : 0);
        return this;
    }

    private void show(String value) {
        text = TextUtils.isEmpty(value) ? null : value;
        setText(text);
        setVisibility(text == null ? GONE : VISIBLE);
    }

    private FrameLayout.LayoutParams params() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
    }

    /** Places the badge in its corner, moved inwards by the offsets (without shrinking it). */
    private void relayout() {
        int h = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int v = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        setTranslationX(h == Gravity.RIGHT ? -offsetX : h == Gravity.LEFT ? offsetX : 0);
        setTranslationY(v == Gravity.BOTTOM ? -offsetY : v == Gravity.TOP ? offsetY : 0);
        if (getParent() != null) {
            setLayoutParams(params());
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
