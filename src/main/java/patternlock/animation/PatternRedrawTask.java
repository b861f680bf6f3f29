package patternlock.animation;

import kr.co.solveza.ionepass.verification.lib_patten.PatternLockView;

/**
 * 패턴 리드로우 태스크
 */
public class PatternRedrawTask
      implements Runnable {

   /* 패턴락뷰 */
   public final PatternLockView view;
   /* 패턴락뷰상태 */
   public final PatternLockView.CellState state;

   /**
    * 패턴 리드로우 태스크 (생성자)
    * @param patternLockView
    * @param state
    */
   public PatternRedrawTask(PatternLockView patternLockView, PatternLockView.CellState state) {
      view = patternLockView;
      this.state = state;
   }

   /**
    * Replays the cell animation for state. It uses the view's alpha and scale fields as they are
    * when the task runs, not when it was created.
    */
   public void run() {

      view.startCellAnimation(view.cellStartAlpha, view.cellEndAlpha, view.cellStartScale, view.cellEndScale, state, null);
   }
}
