/*
 * A sprite that finishes once a mode-specific condition holds at refresh; it then hides, marks
 * itself removed and dispatches a code-16 event carrying its objMapId. Mode 0 finishes when the
 * frame loop count reaches threshold. Mode 1 finishes once duration milliseconds have passed since
 * the startTime that onTick records. Mode 2 finishes after stepLimit refreshes, shifting the foot
 * height on each earlier step.
 */
package game;

public final class TimedAction extends SpriteNode {
	public int mode;
	public int duration;
	public long startTime = 0L;
	public int threshold = 1;
	public long progress = 0L;
	public int stepLimit;
	public int position;
	public int stepSize;
	public int stepCount;

	/**
	 * Mode 1 relies on this running before refresh; otherwise startTime is still 0 when refresh
	 * measures elapsed time.
	 */
	public final void onTick() {
		switch (mode) {
			case 1:
				if (startTime == 0L) {
					startTime = System.currentTimeMillis();
				}
			default:
		}
	}

	public final void sendFinished() {
		ParamMap event = new ParamMap();
		event.code = 16;
		event.setParam("id", objMapId + "");
		EventBus.dispatchEvent(event);
	}

	public final void refresh() {
		switch (mode) {
			case 0:
				advance();
				progress = frame.loopCount;
				if (progress >= threshold) {
					setVisible(false);
					removed = true;
					sendFinished();
				}
				break;
			case 1:
				if (System.currentTimeMillis() - startTime >= duration) {
					setVisible(false);
					removed = true;
					sendFinished();
					break;
				} else {
					advance();
					return;
				}
			case 2:
				++stepCount;
				System.out.println("step:" + stepCount);
				if (stepCount >= stepLimit) {
					setVisible(false);
					removed = true;
					sendFinished();
				} else {
					// position accumulates, so each step shifts the foot height further: with
					// stepSize 2 it adds 2, then 4, then 6.
					position += stepSize;
					setFootHeight(getFootHeight() + position);
				}
		}

	}

	/**
	 * A null target is ignored. The fields declared here are copied before the SpriteNode state.
	 */
	public final void copyTo(TimedAction target) {
		if (target == null) {
			return;
		} else {
			target.mode = mode;
			target.duration = duration;
			target.startTime = startTime;
			target.threshold = threshold;
			target.progress = progress;
			target.stepLimit = stepLimit;
			target.position = position;
			target.stepSize = stepSize;
			target.stepCount = stepCount;
			super.copyTo(target);
		}
	}
}
