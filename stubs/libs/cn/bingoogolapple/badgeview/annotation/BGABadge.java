// Stand-in for the BGABadgeView-Android library's annotation (not served by any registry here):
// marks a class listing the view types to give badges; its processor is not used, so it only
// carries the list.
package cn.bingoogolapple.badgeview.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The view classes that should get badge support.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface BGABadge {
    Class[] value();
}
