// Stand-in for KJFrame 1.x (org.kymjs.aframe): KJViewPager, of which the app uses only the page-change listener.
package org.kymjs.aframe.ui.widget;

public class KJViewPager {

    public interface OnViewChangeListener {
        void OnViewChange(int view);
    }
}
