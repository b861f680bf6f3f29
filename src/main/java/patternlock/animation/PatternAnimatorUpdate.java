package patternlock.animation;

import android.animation.ValueAnimator;

import kr.co.solveza.ionepass.verification.lib_patten.PatternLockView;

/**
 * 패턴 애니메이터 업데이트
 */
public class PatternAnimatorUpdate
      implements ValueAnimator.AnimatorUpdateListener {

   /* 패턴락뷰 */
   public final PatternLockView view;
   /* 패턴락뷰 상태 */
   public final PatternLockView.CellState state;
   /* 시작 x 좌표 */
   public final float startX;
   public final float startY;
   public final float endX;
   /* 끝 y 좌표 */
   public final float endY;

   /**
    * 패턴 애니메이터 업데이트 (생성자)
    * @param patternLockView
    * @param state
    * @param startX
    * @param endX
    * @param endY
    * @param finalX
    */
   public PatternAnimatorUpdate(PatternLockView patternLockView, PatternLockView.CellState state, float startX, float endX, float endY, float finalX) {
      // The four floats are stored in argument order into startX, startY, endX, endY, regardless
      // of the parameter names.
      view = patternLockView;
      this.state = state;
      this.startX = startX;
      this.startY = endX;
      this.endX = endY;
      this.endY = finalX;
   }

   /**
    * Expects the animator to give Float fractions from 0 to 1. lineEndX moves from startX to
    * startY and lineEndY from endX to endY; e.g. startX 10, startY 50 at 0.25 gives 20.
    */
   public void onAnimationUpdate(ValueAnimator animation) {

      float fraction = (Float) animation.getAnimatedValue();
      state.lineEndX = (startX * (1f - fraction) + startY * fraction);
      state.lineEndY = (endX * (1 - fraction) + endY * fraction);
      view.invalidate();
   }
}
