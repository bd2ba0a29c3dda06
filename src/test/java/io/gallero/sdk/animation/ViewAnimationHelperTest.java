/*
 * Saves a view's translation, scale, rotation and alpha, changes them, then restores and checks
 * that the saved values come back. It then runs one animator twice with the layer-type listener,
 * checking that the listener sets a hardware layer on start and clears it on end each time.
 */
package io.gallero.sdk.animation;

import static org.junit.Assert.assertEquals;

import android.animation.ValueAnimator;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The view animation helper keeps and restores a view's state, and its layer listener every run. */
@RunWith(RobolectricTestRunner.class)
public class ViewAnimationHelperTest {

    @Test
    public void keepsAndRestoresAViewsStateAndLayerType() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setTranslationX(5f);
        view.setScaleY(2f);
        view.setRotation(30f);
        view.setAlpha(0.5f);
        // The snapshot is taken before the changes below, so restore must bring back these exact
        // values.
        ViewAnimationHelper.INSTANCE.saveViewState(view);
        view.setTranslationX(100f);
        view.setScaleY(1f);
        view.setRotation(0f);
        view.setAlpha(1f);
        ViewAnimationHelper.INSTANCE.restoreViewState(view);
        assertEquals(5f, view.getTranslationX(), 0f);
        assertEquals(2f, view.getScaleY(), 0f);
        assertEquals(30f, view.getRotation(), 0f);
        assertEquals(0.5f, view.getAlpha(), 0f);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(100);
        animator.addListener(new ViewAnimationHelper.LayerTypeAnimatorListener(view));
        // Two runs show that the listener stays attached and works again after the first end.
        for (int run = 0; run < 2; run++) {
            animator.start();
            assertEquals(View.LAYER_TYPE_HARDWARE, view.getLayerType());
            animator.end();
            assertEquals(View.LAYER_TYPE_NONE, view.getLayerType());
        }
    }
}
