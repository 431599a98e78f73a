/*
 * While the owner stays in state 5, each step adds to a counter. When the counter reaches
 * tickLimit (5), the step shows a dialog offering to revive in place and restarts the count, so
 * the prompt repeats.
 */
package game;

/**
 * 复活行为状态：定时弹出原地复活确认对话框
 */
public final class ReviveBehavior extends ActionState {
   public int tickCount = 0;
   public int tickLimit = 5;

   public ReviveBehavior(MapActor owner) {
      super(owner);
      this.finished = false;
      this.ready = true;
      super.stateId = 5;
   }

   public final void onStep() {
      ++this.tickCount;
      if (this.tickCount == this.tickLimit) {
         MessageDialog.returnToMenu = true;
         MessageDialog dialog;
         (dialog = new MessageDialog((Widget)null, 12, "", "ds:需要原地复活,是否复活?|", GameConfig.panelBoxWidth, 100)).textIndex = 9;
         dialog.setButtons(0, 1);
         dialog.show();
         this.tickCount = 0;
      }
   }
}
