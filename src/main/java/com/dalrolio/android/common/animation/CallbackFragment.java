/*
 * Fragment base that clears its animating flag when a switch animation it requested completes.
 */
package com.dalrolio.android.common.animation;

import android.support.v4.app.Fragment;

public abstract class CallbackFragment extends Fragment implements
        AnimationCallback {

    protected boolean animating = false;

    @Override
    public void onComplete() {
        animating = false;
    }

}
