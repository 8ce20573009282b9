// Stand-in for KJFrame 1.x (org.kymjs.aframe): @BindView, a field bound by BaseActivity to findViewById(id),
// with the activity as its click listener when click = true.
package org.kymjs.aframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int id();

    boolean click() default false;
}
