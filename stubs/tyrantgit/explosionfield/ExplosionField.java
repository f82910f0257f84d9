// Stand-in for the explosion field library, which no registry here serves: a plain overlay that
// takes an icon away, blows its snapshot apart into fading squares and reports each explosion's end.
package tyrantgit.explosionfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ExplosionField extends View {
    private static final long DURATION = 400;
    private static final int PIECES = 4;

    /** Hears the end of each explosion, with the index it was started with. */
    public interface OnExplosionEndListener {
        void onExplosionEnd(int index);
    }

    private final List<Explosion> explosions = new ArrayList<>();
    private final Paint paint = new Paint();
    private OnExplosionEndListener listener;

    public ExplosionField(Context context) {
        super(context);
    }

    /**
     * Hides the view and blows its snapshot apart where it stood. The view's alpha comes back at
     * the end, since a list may show the same view again for another row.
     */
    public void explode(View view, int index) {
        Explosion explosion = new Explosion(view);
        // The view vanishes at once here; the real library first shakes it, then scales and fades
        // it out.
        view.setAlpha(0f);
        explosion.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setAlpha(1f);
                explosions.remove(explosion);
                invalidate();
                if (listener != null) listener.onExplosionEnd(index);
            }
        });
        explosions.add(explosion);
        explosion.animator.start();
    }

    /** Sets the listener; null clears it. */
    public void setOnExplosionEndListener(OnExplosionEndListener listener) {
        this.listener = listener;
    }

    /** Ends all explosions at once. */
    public void clear() {
        for (Explosion explosion : new ArrayList<>(explosions)) explosion.animator.end();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Explosion explosion : explosions) explosion.draw(canvas);
    }

    private class Explosion {
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        final int[] colors = new int[PIECES * PIECES];
        final float left, top, size;

        Explosion(View view) {
            int[] field = new int[2], at = new int[2];
            getLocationOnScreen(field);
            view.getLocationOnScreen(at);
            left = at[0] - field[0];
            top = at[1] - field[1];
            size = Math.max(view.getWidth(), view.getHeight()) / (float) PIECES;
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                Bitmap snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(snapshot));
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = snapshot.getPixel((i % PIECES) * snapshot.getWidth() / PIECES,
                            (i / PIECES) * snapshot.getHeight() / PIECES);
                }
                snapshot.recycle();
            }
            animator.addUpdateListener(a -> invalidate());
        }

        void draw(Canvas canvas) {
            float p = (float) animator.getAnimatedValue();
            float center = PIECES / 2f - 0.5f;
            for (int i = 0; i < colors.length; i++) {
                float dx = i % PIECES - center, dy = i / PIECES - center;
                float x = left + (i % PIECES + dx * 3 * p) * size;
                float y = top + (i / PIECES + dy * 3 * p) * size;
                paint.setColor(colors[i]);
                paint.setAlpha((int) (Color.alpha(colors[i]) * (1 - p)));
                canvas.drawRect(x, y, x + size * (1 - p), y + size * (1 - p), paint);
            }
        }
    }
}
