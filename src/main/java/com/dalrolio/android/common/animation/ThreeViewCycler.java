/*
 * Cycles among three views arranged in a ring, flipping from the current view to a neighbour
 * through AnimationHelper. An unbounded index, wrapped into the range 0 to 2, picks the current
 * view. It starts at 1, so secondView is current first.
 */
package com.dalrolio.android.common.animation;

import android.content.Context;
import android.view.View;

public class ThreeViewCycler<VIEW_TYPE extends View> {
    private int currentIndex = 1;

    private Context context;
    private VIEW_TYPE firstView;
    private VIEW_TYPE secondView;
    private VIEW_TYPE thirdView;
    private final boolean reverse;

    public ThreeViewCycler(
            Context context,
            VIEW_TYPE firstView,
            VIEW_TYPE secondView,
            VIEW_TYPE thirdView,
            boolean reverse) {

        this.context = context;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.reverse = reverse;
    }

    private VIEW_TYPE getViewAt(int i) {
        VIEW_TYPE view;
        switch (wrapIndex(i)) {
            case 0:
                view = firstView;
                break;
            case 1:
                view = secondView;
                break;
            default:
                view = thirdView;
        }
        
        return view;
    }

    private int wrapIndex(int i) {
        // Java's % keeps the sign of the dividend, so negative results are shifted up: -1 % 3 is
        // -1, which becomes 2.
        return (i % 3) < 0 ? 3 + (i % 3) : (i % 3);
    }

    public VIEW_TYPE getCurrent() {
        return getViewAt(currentIndex);
    }

    public VIEW_TYPE getPrevious() {
        return getViewAt(currentIndex - 1);
    }

    public VIEW_TYPE getNext() {
        return getViewAt(currentIndex + 1);
    }

    /**
     * Starts the flip, moves the index back one, and returns the view before the new current one.
     * For example, from index 1, firstView becomes current and thirdView is returned.
     */
    public VIEW_TYPE showPrevious(AnimationCallback animCallback) {
        AnimationHelper.switchViews(context,
                getViewAt(currentIndex), 
                getViewAt(currentIndex - 1),
                reverse,
                true,
                animCallback);
        currentIndex--;
        return getPrevious();
    }

    /**
     * reverse swaps the direction of both flips, so showNext rotates one way and showPrevious the
     * other.
     */
    public VIEW_TYPE showNext(AnimationCallback animCallback) {
        AnimationHelper.switchViews(context,
                getViewAt(currentIndex),
                getViewAt(currentIndex + 1),
                !reverse,
                true,
                animCallback);
        currentIndex++;
        return getNext();
    }

}
