package patternlock.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import kr.co.solveza.ionepass.verification.lib_patten.PatternLockView;

/**
 * 패턴 애니메이터 종료 리스너
 */
public class PatternAnimatorEndListener
      extends AnimatorListenerAdapter {

   /* 상태 */
   public final PatternLockView.CellState state;

   /**
    * 패턴 애니메이터 종료 리스너 (생성자)
    * @param patternLockView
    * @param state
    */
   public PatternAnimatorEndListener(PatternLockView patternLockView, PatternLockView.CellState state) {
      this.state = state;
   }

   /**
    * Removes the finished animator from the cell state. The view passed to the constructor is not
    * kept.
    */
   public void onAnimationEnd(Animator animation) {

      state.lineAnimator = null;
   }
}
