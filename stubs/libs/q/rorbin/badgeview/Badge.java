// Stand-in for the qstumn BadgeView library (q.rorbin.badgeview, not served by any registry
// here): the badge interface, with the members this app calls plus the read-back getters.
package q.rorbin.badgeview;

import android.view.View;

/**
 * A count or short text shown over a target view. Setters return this badge for chaining.
 */
public interface Badge {

    /** Puts this badge over target (see QBadgeView). */
    Badge bindTarget(View target);

    /** Shows number; 0 or less hides the badge. */
    Badge setBadgeNumber(int number);

    /** The number last set with setBadgeNumber; 0 after setBadgeText. */
    int getBadgeNumber();

    /** Shows text (e.g. "99+"); null or empty hides the badge. */
    Badge setBadgeText(String text);

    /** The text shown, or null while the badge is hidden. */
    String getBadgeText();

    Badge setBadgeBackgroundColor(int color);

    /** Corner of the target the badge sits in: Gravity.TOP/BOTTOM with START/END/LEFT/RIGHT. */
    Badge setBadgeGravity(int gravity);

    /** Distance from that corner, in dp when isDpValue, else in pixels. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /** A small drop shadow under the badge. */
    Badge setShowShadow(boolean showShadow);
}
