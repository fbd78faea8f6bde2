// Stand-in for StepView (com.shuhart.stepview): a step indicator. It keeps the number of steps, the
// current step and whether the last step is done, and draws the steps as numbered circles joined
// by lines.
package com.shuhart.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StepView extends View {

    private static final int COLOR_DONE = 0xFF4CAF50;
    private static final int COLOR_CURRENT = 0xFF2196F3;
    private static final int COLOR_NEXT = 0xFFBDBDBD;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final State state = new State();

    private int stepCount;
    private int currentStep;
    private boolean done;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(COLOR_NEXT);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    /** The settings to change; they take effect on State.commit(). */
    public State getState() {
        return state;
    }

    /** Moves to the given step (counted from 0); a step outside the steps is ignored. Drawn without animation. */
    public void go(int step, boolean animate) {
        // The animate flag is ignored and the new step is drawn at once, unlike the library, which
        // animates the move when the flag is true.
        if (step < 0 || step >= stepCount) {
            return;
        }
        currentStep = step;
        invalidate();
    }

    /** Marks the last step done, or not done. */
    public void done(boolean isDone) {
        done = isDone;
        invalidate();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * getResources().getDisplayMetrics().density)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stepCount <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cellWidth = width / stepCount;
        float radius = Math.min(cellWidth, height) / 2f * 0.7f;
        float cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < stepCount - 1; i++) {
            float x1 = left + cellWidth * (i + 0.5f) + radius;
            float x2 = left + cellWidth * (i + 1.5f) - radius;
            if (x2 > x1) {
                canvas.drawLine(x1, cy, x2, cy, linePaint);
            }
        }
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = 0; i < stepCount; i++) {
            float cx = left + cellWidth * (i + 0.5f);
            boolean finished = i < currentStep || (done && i == currentStep);
            circlePaint.setColor(finished ? COLOR_DONE : (i == currentStep ? COLOR_CURRENT : COLOR_NEXT));
            canvas.drawCircle(cx, cy, radius, circlePaint);
            canvas.drawText(String.valueOf(i + 1), cx, cy - textOffset, textPaint);
        }
    }

    /** Pending settings of a StepView, applied together by commit(). This stand-in does not animate. */
    public class State {

        private int pendingStepCount = -1;

        /**
         * The type is ignored in this stub; the library uses it to choose how a step change is
         * animated.
         */
        public State animationType(int type) {
            return this;
        }

        public State stepsNumber(int number) {
            pendingStepCount = number;
            return this;
        }

        /**
         * The duration is ignored, since this stub runs no animation; in the library it sets how
         * long a step change animates.
         */
        public State animationDuration(int duration) {
            return this;
        }

        public void commit() {
            if (pendingStepCount >= 0) {
                stepCount = pendingStepCount;
                if (currentStep >= stepCount) {
                    currentStep = Math.max(0, stepCount - 1);
                }
            }
            pendingStepCount = -1;
            requestLayout();
            invalidate();
        }
    }
}
