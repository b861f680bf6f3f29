package kr.co.solveza.ionepass.verification.lib_patten;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kr.co.solveza.ionepass.lib.R;
import patternlock.animation.PatternAnimatorEndListener;
import patternlock.animation.PatternAnimatorUpdate;
import patternlock.animation.PatternRedrawTask;

/**
 * A dotCount x dotCount grid of dots; a finger drawn across them selects dots in order and the
 * listener gets the list on release. The view mode colours the drawn pattern as correct or wrong.
 */
public class PatternLockView extends View {
    public static final int CORRECT = 0;
    public static final int WRONG = 2;

    public static class Dot {
        public int row;
        public int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /** Animated state of one dot: its size and alpha, and the end of the line drawn into it. */
    public static class CellState {
        public float scale;
        public float alpha = 1f;
        public ValueAnimator lineAnimator;
        public float lineEndX = Float.MIN_VALUE;
        public float lineEndY = Float.MIN_VALUE;
    }

    public interface PatternLockViewListener {
        void onStarted();

        void onProgress(List<Dot> progressPattern);

        void onComplete(List<Dot> pattern);

        void onCleared();
    }

    public float cellStartAlpha = 1f;
    public float cellEndAlpha = 1f;
    public float cellStartScale;
    public float cellEndScale;

    public int dotCount;
    public int normalStateColor;
    public int correctStateColor;
    public int wrongStateColor;
    public int dotAnimationDuration;
    public int pathEndAnimationDuration;
    public float pathWidth;
    public int viewMode = CORRECT;

    public CellState[][] cellStates;
    public boolean[][] selected;
    public ArrayList<Dot> pattern = new ArrayList<>();
    public List<PatternLockViewListener> listeners = new ArrayList<>();
    public float lastX = -1;
    public float lastY = -1;
    public boolean drawing;
    public Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PatternLockView);
        try {
            dotCount = a.getInt(R.styleable.PatternLockView_dotCount, 3);
            pathWidth = a.getDimension(R.styleable.PatternLockView_pathWidth, getResources().getDimension(R.dimen.pattern_lock_path_width));
            normalStateColor = a.getColor(R.styleable.PatternLockView_normalStateColor, getResources().getColor(R.color.white));
            correctStateColor = a.getColor(R.styleable.PatternLockView_correctStateColor, getResources().getColor(R.color.white));
            wrongStateColor = a.getColor(R.styleable.PatternLockView_wrongStateColor, getResources().getColor(R.color.pomegranate));
            cellEndScale = a.getDimension(R.styleable.PatternLockView_dotNormalSize, getResources().getDimension(R.dimen.pattern_lock_dot_size));
            cellStartScale = a.getDimension(R.styleable.PatternLockView_dotSelectedSize, getResources().getDimension(R.dimen.pattern_lock_dot_selected_size));
            dotAnimationDuration = a.getInt(R.styleable.PatternLockView_dotAnimationDuration, 190);
            pathEndAnimationDuration = a.getInt(R.styleable.PatternLockView_pathEndAnimationDuration, 100);
        } finally {
            a.recycle();
        }
        cellStates = new CellState[dotCount][dotCount];
        selected = new boolean[dotCount][dotCount];
        for (int i = 0; i < dotCount; i++) {
            for (int j = 0; j < dotCount; j++) {
                cellStates[i][j] = new CellState();
                cellStates[i][j].scale = cellEndScale;
            }
        }
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(pathWidth);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getDotCount() {
        return dotCount;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void setViewMode(int mode) {
        viewMode = mode;
        invalidate();
    }

    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        selected = new boolean[dotCount][dotCount];
        viewMode = CORRECT;
        drawing = false;
        for (PatternLockViewListener l : listeners) l.onCleared();
        invalidate();
    }

    /** Animates a dot from one size and alpha to another, then runs endRunnable if given. */
    public void startCellAnimation(float startAlpha, float endAlpha, float startScale, float endScale,
                                   final CellState state, final Runnable endRunnable) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(dotAnimationDuration);
        animator.addUpdateListener(animation -> {
            float t = (Float) animation.getAnimatedValue();
            state.alpha = startAlpha + (endAlpha - startAlpha) * t;
            state.scale = startScale + (endScale - startScale) * t;
            invalidate();
        });
        if (endRunnable != null) {
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    endRunnable.run();
                }
            });
        }
        animator.start();
    }

    public float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) dotCount;
    }

    public float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) dotCount;
    }

    public float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    public float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /** The dot whose hit area (70% of its cell) holds the point, or null. */
    public Dot hitDot(float x, float y) {
        for (int r = 0; r < dotCount; r++) {
            for (int c = 0; c < dotCount; c++) {
                if (Math.abs(x - centerX(c)) <= cellWidth() * 0.35f && Math.abs(y - centerY(r)) <= cellHeight() * 0.35f) {
                    return new Dot(r, c);
                }
            }
        }
        return null;
    }

    public void addDot(Dot dot) {
        selected[dot.row][dot.column] = true;
        pattern.add(dot);
        CellState state = cellStates[dot.row][dot.column];
        startCellAnimation(cellStartAlpha, cellEndAlpha, cellEndScale, cellStartScale, state, new PatternRedrawTask(this, state));
        if (lastX >= 0) {
            ValueAnimator line = ValueAnimator.ofFloat(0f, 1f);
            line.setDuration(pathEndAnimationDuration);
            line.addUpdateListener(new PatternAnimatorUpdate(this, state, lastX, centerX(dot.column), lastY, centerY(dot.row)));
            line.addListener(new PatternAnimatorEndListener(this, state));
            state.lineAnimator = line;
            line.start();
        }
        for (PatternLockViewListener l : listeners) l.onProgress(getPattern());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                lastX = -1;
                for (PatternLockViewListener l : listeners) l.onStarted();
                // fall through: the down point may already be on a dot
            case MotionEvent.ACTION_MOVE:
                Dot dot = hitDot(x, y);
                if (drawing && dot != null && !selected[dot.row][dot.column]) {
                    addDot(dot);
                    lastX = centerX(dot.column);
                    lastY = centerY(dot.row);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    for (PatternLockViewListener l : listeners) l.onComplete(getPattern());
                    invalidate();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int color = viewMode == WRONG ? wrongStateColor : correctStateColor;
        Path path = new Path();
        for (int i = 0; i < pattern.size(); i++) {
            Dot d = pattern.get(i);
            if (i == 0) path.moveTo(centerX(d.column), centerY(d.row));
            else path.lineTo(centerX(d.column), centerY(d.row));
        }
        pathPaint.setColor(color);
        canvas.drawPath(path, pathPaint);
        for (int r = 0; r < dotCount; r++) {
            for (int c = 0; c < dotCount; c++) {
                CellState state = cellStates[r][c];
                dotPaint.setColor(selected[r][c] ? color : normalStateColor);
                dotPaint.setAlpha((int) (state.alpha * 255));
                canvas.drawCircle(centerX(c), centerY(r), state.scale / 2f, dotPaint);
            }
        }
    }
}
