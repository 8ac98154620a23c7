/*
 * Extends Button so its left compound drawable can be swapped for the platform's small
 * indeterminate progress spinner and back. showProgress saves the current left drawable and puts
 * the spinner in its place, and hideProgress restores it. Starting the spinner is deferred:
 * startAnimation only raises a flag, and the next onDraw starts it. Visibility changes and window
 * attach and detach stop the spinner or arm the flag again. The progress flag is written into
 * SavedState, and restoring calls showProgress again.
 */
package pl.tallatia.api.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

public class ProgressButton extends Button {

    /**
     * Taken once in init from a throwaway ProgressBar and reused by every show and hide.
     */
    private Drawable mProgressBarDrawable;
    /**
     * Left drawable saved by showProgress so hideProgress can put it back.
     */
    private Drawable mLeftShapeDrawable;
    private boolean mProgressVisible;
    /**
     * Raised by startAnimation and cleared by the onDraw that starts the spinner.
     */
    private boolean mShouldStartAnimationDrawable;

    public ProgressButton(Context context) {
        super(context);
        init(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void showProgress() {
        if (!mProgressVisible) {
            mProgressVisible = true;
            Drawable[] drawables = getCompoundDrawables();
            mLeftShapeDrawable = drawables[0];
            // Only the left slot changes; the top, right and bottom drawables are passed through
            // as they are.
            setCompoundDrawablesWithIntrinsicBounds(mProgressBarDrawable, drawables[1], drawables[2], drawables[3]);
            startAnimation();
        }
    }

    public void hideProgress() {
        if (mProgressVisible) {
            mProgressVisible = false;
            Drawable[] drawables = getCompoundDrawables();
            setCompoundDrawablesWithIntrinsicBounds(mLeftShapeDrawable, drawables[1], drawables[2], drawables[3]);
            stopAnimation();
        }
    }

    public boolean isProgressVisible() {
        return mProgressVisible;
    }

    private void init(Context context) {
        // Must run before createShape, which reads the spinner's intrinsic width.
        mProgressBarDrawable = getProgressAnimation(context, android.R.attr.progressBarStyleSmall);
        // Sets 5 pixels between drawable and text only when XML or a style has not already set a
        // padding.
        if (getCompoundDrawablePadding() == 0) {
            setCompoundDrawablePadding(5);
        }
        Drawable[] drawables = getCompoundDrawables();
        // Empty left and right slots get transparent placeholders as wide as the spinner. The text
        // then keeps its position when the spinner takes the left slot, and it stays balanced
        // between the two sides.
        if (drawables[0] == null) {
            drawables[0] = createShape();
        }
        if (drawables[2] == null) {
            drawables[2] = createShape();
        }
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private ShapeDrawable createShape() {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        // Alpha 0 makes the shape invisible, so it only reserves horizontal space.
        shapeDrawable.setAlpha(0);
        shapeDrawable.setIntrinsicWidth(mProgressBarDrawable.getIntrinsicWidth());
        return shapeDrawable;
    }

    private void startAnimation() {
        // Only arms the flag, and only while the view is VISIBLE and the spinner is Animatable;
        // the start itself happens in onDraw.
        if (getVisibility() == View.VISIBLE && mProgressBarDrawable instanceof Animatable) {
            mShouldStartAnimationDrawable = true;
        }
    }

    private void stopAnimation() {
        if (mProgressBarDrawable instanceof Animatable) {
            Animatable animatable = (Animatable) mProgressBarDrawable;
            animatable.stop();
        }
    }

    /**
     * Reads the indeterminate drawable from a throwaway ProgressBar in the given style. If that
     * drawable is not Animatable, it tries again under android.R.style.Theme. Both attempts can
     * return null.
     */
    private static Drawable getProgressAnimation(Context context, int progressBarStyle) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        ProgressBar pb = new ProgressBar(context, null, progressBarStyle);
        Drawable result = pb.getIndeterminateDrawable();
        if (result != null && !(result instanceof Animatable)) {
            context = new ContextThemeWrapper(context, android.R.style.Theme);
            pb = new ProgressBar(context, null, progressBarStyle);
            result = pb.getIndeterminateDrawable();
        }
        return result;
    }

    /**
     * Adds one byte to the view's saved state, 1 when progress was shown and 0 otherwise. The
     * Parcel constructor must read the fields in the order that writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        boolean progressVisible;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            progressVisible = in.readByte() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (progressVisible ? 1 : 0));
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.progressVisible = mProgressVisible;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast has no check, so the state passed in must come from this view's
        // onSaveInstanceState.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // A hidden spinner needs nothing here because init already set up the normal drawables.
        if(ss.progressVisible) {
            showProgress();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mProgressVisible) {
            // VISIBLE arms the flag again; GONE and INVISIBLE stop the spinner at once.
            if (visibility != View.GONE && visibility != View.INVISIBLE) {
                startAnimation();
            } else {
                stopAnimation();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mProgressVisible) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mProgressVisible) {
            // Stops the spinner before the base class runs its detach handling.
            stopAnimation();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starts the spinner after the view has drawn itself and then clears the flag, so later
        // draws do not start it again.
        if(mShouldStartAnimationDrawable) {
            if (mProgressBarDrawable instanceof Animatable) {
                ((Animatable)mProgressBarDrawable).start();
                mShouldStartAnimationDrawable = false;
            }
        }
    }
}
