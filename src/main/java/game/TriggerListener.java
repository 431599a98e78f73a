/*
 * Callback for an option choice, with its key code and action.
 */
package game;

/**
 * 回调监听器接口
 */
public interface TriggerListener {
   public void onOptionChosen(int choice, int keyCode, int action);
}
